/*
 * Applies one playlist row action, chosen by action, to the given row. Cases 0, 1 and the default
 * show an image chooser for audio types, then open the tag editor, details or file info for the
 * row's task. Cases 2 and 3 open the drawer or a chooser with the default type and remove the
 * row's task. Case 4 cancels the task and case 5 changes its status. Rows are matched to tasks
 * either through taskForRow or through the row's playlist index into the task manager's list.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.Arrays;
import java.util.List;

import app.audio.WorkspaceManager;
import app.ui.ItemListener;
import app.ui.PlaylistItemView;
import ui.controls.ItemStatus;

final class TaskActionHandler implements ItemListener {
    /** Selects which action is applied to the playlist row. */
    public final int action;
    final TrackEditorTask task;

    public TaskActionHandler(TrackEditorTask editorTask, int action) {
        this.action = action;
        this.task = editorTask;
    }

    @Override
    public void onItemAction(PlaylistItemView row) {
        TrackEditorTask task = this.task;
        switch (this.action) {
            case 0: {
                WorkspaceManager navigator = ConverterWorkspace.getNavigator(task.owner);
                List<String> list = Arrays.asList(ConverterWorkspace.getAudioMimeType());
                ConverterWorkspace owner = task.owner;
                navigator.showImageChooser(owner, list);
                // taskForRow can return null, in which case the chooser has still opened but no
                // panel is shown.
                FileEntry entry = ConverterWorkspace.taskForRow(owner, row);
                if (entry != null) {
                    ConverterWorkspace.showTagEditor(owner, entry);
                }
                return;
            }
            case 1: {
                WorkspaceManager navigator = ConverterWorkspace.getNavigator(task.owner);
                List<String> list = Arrays.asList(ConverterWorkspace.getAudioMimeType());
                ConverterWorkspace owner = task.owner;
                navigator.showImageChooser(owner, list);
                FileEntry entry = ConverterWorkspace.taskForRow(owner, row);
                if (entry != null) {
                    ConverterWorkspace.showDetails(owner, entry);
                }
                return;
            }
            case 2: {
                ConverterWorkspace owner = task.owner;
                // Case 2 uses the drawer controller and case 3 the image chooser, both with the
                // default MIME type, before the row's task is removed.
                ConverterWorkspace.getNavigator(owner).getDrawerController().open(owner, ConverterWorkspace.getDefaultMimeType());
                ConverterWorkspace.removeTask(owner, row);
                return;
            }
            case 3: {
                WorkspaceManager navigator = ConverterWorkspace.getNavigator(task.owner);
                List<String> list = Arrays.asList(ConverterWorkspace.getDefaultMimeType());
                ConverterWorkspace owner = task.owner;
                navigator.showImageChooser(owner, list);
                ConverterWorkspace.removeTask(owner, row);
                return;
            }
            case 4: {
                // The index is the row's playlist position, which is taken to match the task
                // manager's order; a row not in the playlist gives -1.
                int index = ConverterWorkspace.getPlaylist(task.owner).indexOf(row);
                ConverterWorkspace.getTaskManager(task.owner).cancelTask(index);
                // The row is marked STOPPED right after the cancel request, without waiting for
                // the task to end.
                row.setStatus(ItemStatus.STOPPED);
                return;
            }
            case 5: {
                int index = ConverterWorkspace.getPlaylist(task.owner).indexOf(row);
                // Unlike taskForRow, List.get throws IndexOutOfBoundsException for a -1 index
                // instead of returning null.
                FileEntry entry = ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(task.owner)).get(index);
                if (entry != null) {
                    // The entry's status becomes 2, and the row switches to ICON even when the
                    // entry is null.
                    entry.status = 2;
                }
                row.setStatus(ItemStatus.ICON);
                return;
            }
            default: {
                WorkspaceManager navigator = ConverterWorkspace.getNavigator(task.owner);
                List<String> list = Arrays.asList(ConverterWorkspace.getAudioMimeType());
                ConverterWorkspace owner = task.owner;
                navigator.showImageChooser(owner, list);
                FileEntry entry = ConverterWorkspace.taskForRow(owner, row);
                if (entry != null) {
                    ConverterWorkspace.showFileInfo(owner, entry);
                }
                return;
            }
        }
    }
}
