/*
 * Click handler that refreshes the workspace's current screen, which must be a ScreenContent or
 * the cast throws.
 */
package editor.ui;

import android.view.View;

import app.help.ScreenContent;
import app.audio.WorkspaceManager;

final class ToolbarClickListener implements View.OnClickListener {
    final Toolbar toolbar;
    ToolbarClickListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        ((ScreenContent) WorkspaceManager.getCurrentScreen()).refresh();
    }
}
