/*
 * Handles clicks on the editor workspace's controls, dispatching on an integer action set at
 * construction. Action 0 and the default copy the peak editor's cursor into the range start or
 * end. Actions 3 to 8 zoom or move the cursor. Action 1 cancels and action 2 confirms. Both end
 * any preview, close the screen and the audio file, then clear the data. Confirm first writes the
 * edit state back to the converter's file entries through the listener's chain of owners.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import java.util.ArrayList;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.graph.SpectrumAnalyzer;


final class ControlClickListener implements View.OnClickListener {
    public final int action;
    final EditorWorkspace owner;

    public ControlClickListener(EditorWorkspace editorWorkspace, int i) {
        this.action = i;
        this.owner = editorWorkspace;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditorWorkspace editorWorkspace = this.owner;
        switch (this.action) {
            case 0:
                EditorWorkspace.setRangeStart(editorWorkspace, EditorWorkspace.getPeakEditor(editorWorkspace).getCursorPosition());
                return;
            case 1:
                // Cancel uses the same cleanup order as confirm: end a preview, close the screen, close
                // the data file, then drop the data.
                endPreview(editorWorkspace);
                EditorWorkspace.getHost(editorWorkspace).closeScreen();
                EditorWorkspace.getAudioData(editorWorkspace).closeFile();
                EditorWorkspace.clearAudioData(editorWorkspace);
                return;
            case 2:
                // With no listener the edit state is stored nowhere, but the editor still closes
                // the same way.
                if (EditorWorkspace.getListener(editorWorkspace) != null) {
                    DetailActionTask listener = EditorWorkspace.getListener(editorWorkspace);
                    WorkspaceState editState = EditorWorkspace.getEditState(editorWorkspace);
                    // When this flag is set, every file entry in the converter's task list gets
                    // the result of its own clone() call and has its row refreshed. Otherwise only
                    // the entry the editor was opened for gets the state object as is.
                    boolean applyToAll = EditorWorkspace.isSuppressUpdates(editorWorkspace);
                    Object obj = listener.owner;
                    if (applyToAll) {
                        WorkspaceTask workspaceTask = (WorkspaceTask) obj;
                        for (FileEntry fileEntry : ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(((ProcessStartTask) workspaceTask.target).owner))) {
                            fileEntry.editState = editState.clone();
                            ConverterWorkspace converterWorkspace = ((ProcessStartTask) workspaceTask.target).owner;
                            // The row index comes from indexOf on the same task list, so the row
                            // refreshed is the one that holds this entry.
                            ConverterWorkspace.updateRowState(converterWorkspace, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(converterWorkspace)).indexOf(fileEntry));
                        }
                    } else {
                        WorkspaceTask workspaceTask2 = (WorkspaceTask) obj;
                        ProcessStartTask processStartTask = (ProcessStartTask) workspaceTask2.target;
                        processStartTask.item.editState = editState;
                        ConverterWorkspace converterWorkspace2 = processStartTask.owner;
                        ConverterWorkspace.updateRowState(converterWorkspace2, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(converterWorkspace2)).indexOf(((ProcessStartTask) workspaceTask2.target).item));
                    }
                }
                endPreview(editorWorkspace);
                EditorWorkspace.getHost(editorWorkspace).closeScreen();
                EditorWorkspace.getAudioData(editorWorkspace).closeFile();
                EditorWorkspace.clearAudioData(editorWorkspace);
                return;
            case 3:
                // Cases 3 and 4 step the zoom index down and up by one, with no bounds check here.
                EditorWorkspace.getPeakEditor(editorWorkspace).setZoomIndex(EditorWorkspace.getPeakEditor(editorWorkspace).getZoomIndex() - 1);
                return;
            case 4:
                EditorWorkspace.getPeakEditor(editorWorkspace).setZoomIndex(EditorWorkspace.getPeakEditor(editorWorkspace).getZoomIndex() + 1);
                return;
            case 5:
                // Fit to width: zoom is the audio length divided by the editor width minus 30dp of
                // margin, using integer division. For example, length 480000, width 1080 px and
                // density 3.0 give 480000 / (1080 - 90) = 484.
                EditorWorkspace.getPeakEditor(editorWorkspace).setZoom(EditorWorkspace.getAudioData(editorWorkspace).getLength() / (EditorWorkspace.getPeakEditor(editorWorkspace).getWidth() - ((int) (view.getResources().getDisplayMetrics().density * 30.0f))));
                return;
            case 6:
                // Case 6 moves the cursor to the start. Cases 7 and 8 move it to the selection end
                // and the selection start.
                EditorWorkspace.getPeakEditor(editorWorkspace).setCursorPosition(0L);
                return;
            case 7:
                EditorWorkspace.getPeakEditor(editorWorkspace).setCursorPosition(EditorWorkspace.getPeakEditor(editorWorkspace).getSelectionEnd());
                return;
            case 8:
                EditorWorkspace.getPeakEditor(editorWorkspace).setCursorPosition(EditorWorkspace.getPeakEditor(editorWorkspace).getSelectionStart());
                return;
            default:
                // Any code other than 0 to 8 lands here and sets the range end from the cursor.
                EditorWorkspace.setRangeEnd(editorWorkspace, EditorWorkspace.getPeakEditor(editorWorkspace).getCursorPosition());
                return;
        }
    }

    /**
     * Ends a preview the way the editor's stop does: the session reset, its timers and the analyzer stopped. A
     * cursor tick posted before the cancel finds no listener, so it reads no dropped data.
     */
    private static void endPreview(EditorWorkspace editorWorkspace) {
        // A non-null poll timer marks a running preview. When it is null, nothing is stopped and
        // the call does nothing.
        if (EditorWorkspace.getPollTimer(editorWorkspace) != null) {
            EditorWorkspace.getHost(editorWorkspace).getSessionController().reset();
            EditorWorkspace.getPollTimer(editorWorkspace).cancel();
            EditorWorkspace.getProgressTimer(editorWorkspace).cancel();
            ((SpectrumAnalyzer) editorWorkspace.getEmptyView().findViewById(R.id.empty16SpectrumAnalyzer)).stop();
            EditorWorkspace.getPeakEditor(editorWorkspace).setPlaybackListener(null);
        }
    }
}
