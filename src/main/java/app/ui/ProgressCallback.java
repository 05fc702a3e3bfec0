package app.ui;

/**
 * Receives the stream number picked in a playlist row's stream menu.
 */
public interface ProgressCallback {
    void onProgress(int value);
}
