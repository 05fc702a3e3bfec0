/*
 * Routes clicks on a filename pattern panel to its static handlers, using an action number fixed
 * at construction.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

public final class PanelClickListener implements View.OnClickListener {
    public final int action;
    public final FilenamePatternPanel owner;

    @Override
    public void onClick(View v) {
        switch (this.action){
            case 0:
                // Action 0 adds a pattern, action 1 renames, and any other value removes.
                FilenamePatternPanel.onAddClicked(this.owner);
                return;
            case 1:
                FilenamePatternPanel.onRenameClicked(this.owner);
                return;
            // Every number other than 0 or 1, negative values included, triggers removal.
            default:
                FilenamePatternPanel.onRemoveClicked(this.owner);
        }

    }

    public PanelClickListener(FilenamePatternPanel panel,int n){
        this.action = n;
        this.owner = panel;
    }
}
