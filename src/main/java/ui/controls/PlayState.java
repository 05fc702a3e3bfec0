package ui.controls;

/**
 * Face of a playlist row's play button: PLAY starts the row's track, PAUSE stops it. Listeners
 * switch on the ordinal, so the order stays.
 */
public enum PlayState {
    PLAY,
    PAUSE
}
