package ui.controls;

/**
 * What a PlayPauseButton reports when released: PLAY when it went back to its play face (playback
 * stops), PAUSE when it shows the pause face (playback starts), RECORDING for the alternate (mic)
 * face. Listeners switch on the ordinal, so the order stays.
 */
public enum PlaybackState {
    PLAY,
    PAUSE,
    RECORDING
}
