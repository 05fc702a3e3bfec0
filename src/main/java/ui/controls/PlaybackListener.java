package ui.controls;

/**
 * Receives the state a PlayPauseButton was switched to.
 */
public interface PlaybackListener {

    void onStateChanged(PlaybackState state);

}
