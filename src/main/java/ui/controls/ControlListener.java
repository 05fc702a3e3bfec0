package ui.controls;

/**
 * Receives the state a playlist row's play button was switched to.
 */
public interface ControlListener {
    void onPlayStateChanged(PlayState state);
}
