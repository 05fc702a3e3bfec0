/*
 * Dispatches the tag editor's button clicks by an action code fixed at construction. Code 0
 * refreshes the current workspace, and code 1 reloads the tags. Code 2 stores the edited tags on
 * the file entry being edited, redraws that entry's converter row, and then refreshes. Any other
 * code opens a picker for an image.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import app.galdalio.TrackInfo;

final class WorkspaceClickListener2 implements View.OnClickListener {

    final TagEditor2 panel;
    // selects which button handler this shared listener runs
    public final int action;

    public WorkspaceClickListener2(TagEditor2 panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                TagEditor2.getContext(panel).refreshCurrentWorkspace();
                return;
            case 1:
                TagEditor2.refreshTags(panel);
                return;
            case 2:
                TrackInfo trackInfo = panel.collectTags();
                if (TagEditor2.getListener(panel) != null) {
                    // The listener is a pair: first is the FileEntry being edited, and second is
                    // the ConverterWorkspace that lists it.
                    FilterResultCallback pair = (FilterResultCallback) TagEditor2.getListener(panel);
                    FileEntry entry = (FileEntry) pair.first;
                    entry.tagData = trackInfo;
                    ConverterWorkspace workspace = (ConverterWorkspace) pair.second;
                    // The row is found by the entry's position in the task list. indexOf yields -1
                    // if the entry is not there.
                    ConverterWorkspace.updateRowState(workspace,
                            ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).indexOf(entry));
                }
                TagEditor2.getContext(panel).refreshCurrentWorkspace();
                return;
            default:
                // Only BMP, JPEG, PNG and GIF are offered, and the pick returns through a
                // DetailActionTask with code 8.
                TagEditor2.getContext(panel).launchGetContent(
                        new String[]{"image/bmp", "image/jpeg", "image/png", "image/gif"},
                        new DetailActionTask(8, this));
                return;
        }
    }

}
