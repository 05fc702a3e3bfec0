/*
 * Forwards a click to FilenamePatternEditor.handleItemClick with the editor and export workspace
 * fixed at construction, ignoring which view was clicked.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

public final class WorkspaceItemClickListener implements View.OnClickListener {
    public final FilenamePatternEditor owner;
    public final MultifileExportWorkspace item;

    public WorkspaceItemClickListener(FilenamePatternEditor owner, MultifileExportWorkspace item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        FilenamePatternEditor.handleItemClick(owner, item);
    }
}
