/*
 * Callback interface that receives a long playback position value.
 */
package app.waveform;

public interface PlaybackListener {
    void onPlaybackPosition(long position);
}
