/*
 * Single-method callback that is handed a WorkspaceManager through onResult.
 */
package app.help;

import app.audio.WorkspaceManager;

public interface ResultCallback {
    void onResult(WorkspaceManager screen);
}
