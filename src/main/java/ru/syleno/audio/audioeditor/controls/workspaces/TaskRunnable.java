/*
 * Runs the background and follow-up work for the apply click and reaches the PresetWorkspace
 * through the parent ClickHandler's target. Kind 0 runs the effect with its current parameters
 * over the preset session on the worker thread. Any other kind undoes the latest history entry, if
 * there is one, and discards redo entries.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.io.IOException;

import app.audio.AudioSession;
import app.audio.effect.EffectWorker;
import app.audio.effect.ParallelEffectRunner;

final class TaskRunnable implements Runnable {
    public final int kind;
    final ClickHandler parent;

    public TaskRunnable(ClickHandler parent, int kind) {
        this.kind = kind;
        this.parent = parent;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ClickHandler parent = this.parent;
        switch (kind) {
            case 0:
                {
                    // The runner is read from the workspace, so it must be set before this runs,
                    // as ClickHandler does.
                    ParallelEffectRunner worker = PresetWorkspace.getPendingTask((PresetWorkspace) parent.target);
                    PresetWorkspace workspace = (PresetWorkspace) parent.target;
                    EffectWorker presetModel = PresetWorkspace.getPresetModel(workspace);
                    PresetWorkspace.getActivity(workspace).getPresetManager().getClass();
                    AudioSession presetSession = PresetWorkspace.getPresetSession(workspace);
                    worker.getClass();
                    worker.process(presetModel, presetModel.getDefaultParams2(), null, presetSession, true);
                    return;
                }
            default:
                {
                    Object target = parent.target;
                    // Skipped when there is nothing to undo; an IOException from undo or
                    // flushRedoEntries is only printed, and the history stays as far as it got.
                    if (PresetWorkspace.getActivity((PresetWorkspace) target).getPresetManager().getHistory().canUndo()) {
                        try {
                            PresetWorkspace.getActivity((PresetWorkspace) target).getPresetManager().getHistory().undo();
                            PresetWorkspace.getActivity((PresetWorkspace) target).getPresetManager().getHistory().flushRedoEntries();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
        }
    }
}
