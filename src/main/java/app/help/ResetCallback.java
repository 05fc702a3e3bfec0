package app.help;

/**
 * Told when a preset screen is applied (PresetWorkspace's apply button): the effect it edits is
 * done and its parameters stand.
 */
public interface ResetCallback {
    void onReset();
}
