/*
 * Callback interface that receives a single long value through onSeek.
 */
package app.waveform;

public interface SeekListener {

    void onSeek(long value);

}
