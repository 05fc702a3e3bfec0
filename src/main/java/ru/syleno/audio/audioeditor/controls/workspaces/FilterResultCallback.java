/*
 * Carries two untyped values for one of three callbacks: storing a row's progress on its task,
 * updating the editor's buttons after a detail list selection, or adding a finished effect to the
 * edit state along with a new detail row.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import app.audio.effect.EffectWorker;
import app.help.ResetCallback;
import app.help.TagChangeListener;
import app.selector.SelectionListener;
import app.ui.PlaylistItemView;
import app.ui.ProgressCallback;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;

/**
 * What first and second hold depends on the method called. onProgress needs a TrackEditorTask and
 * a row, onItemSelected needs an EditorWorkspace and a DetailList, and onReset needs a
 * FilterApplyListener and an EffectWorker. Any other pairing fails the cast.
 */
final class FilterResultCallback implements ProgressCallback, TagChangeListener, ResetCallback, SelectionListener {
    final Object first;
    final Object second;

    public FilterResultCallback(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public void onProgress(int progress) {
        TrackEditorTask task = (TrackEditorTask) this.first;
        int row = ConverterWorkspace.getPlaylist(task.owner).indexOf((PlaylistItemView) this.second);
        // A row that is not in the playlist gives -1, and its progress is dropped. Otherwise the
        // value goes into the index field of the task at the same position, so the playlist and
        // the task list must share one order.
        if (row >= 0) {
            ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(task.owner)).get(row).index = progress;
        }
    }

    @Override
    public void onItemSelected(int count) {
        EditorWorkspace editor = (EditorWorkspace) this.first;
        EditorWorkspace.getUndoButton(editor).setEnabled(true);
        EditorWorkspace.getStopButton(editor).setEnabled(true);
        // Redo needs a count above 0 and save needs a count below rowCount - 1. With 4 rows, count
        // 0 enables save only and count 3 enables redo only.
        EditorWorkspace.getRedoButton(editor).setEnabled(count > 0);
        EditorWorkspace.getSaveButton(editor).setEnabled(count < ((DetailList) this.second).getRowCount() - 1);
    }

    @Override
    public void onReset() {
        FilterApplyListener listener = (FilterApplyListener) this.first;
        // The label is looked up from the class chosen in the drop-down before the effect is added
        // to the edit state's items and shown as a row.
        String label = EditorWorkspace.getTypeLabel(listener.owner, (Class) listener.dropDown.getSelectedItem());
        EditorWorkspace.getEditState(listener.owner).items.add((EffectWorker) this.second);
        EditorWorkspace.addDetailRow(listener.owner, label, listener.detailList);
    }
}
