/*
 * Runs one of three background jobs chosen by an action code. Its inputs sit in three untyped
 * fields whose meaning depends on that code. Code 0 decodes a file entry through the converter,
 * using the audio session from the converter workspace's preset manager. Code 1 runs an analysis
 * task over the playback owner's current edit state. Any other code, which the task-manager
 * constructor always uses, starts the entry's task and then hands off, drops or runs the callback.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import app.audio.AudioSession;
import app.audio.WorkspaceManager;
import app.audio3.TranscodeTask;
import processing.Converter;

final class WorkspaceTaskRunnable implements Runnable {

    // selects which task this shared runnable performs
    public final int kind;
    final Object host;
    final Object target;
    final Object item;

    /**
     * The run method casts host, target and item by kind, so the objects passed in here must match
     * the types its case expects.
     */
    public WorkspaceTaskRunnable(Object workspace, Converter converterCodec, Object fileEntry, int action) {
        this.kind = action;
        this.host = workspace;
        this.target = converterCodec;
        this.item = fileEntry;
    }

    public WorkspaceTaskRunnable(ConverterMode.TaskManager taskManager, FileEntry entry, Runnable callback) {
        this.kind = 2;
        this.host = taskManager;
        this.item = entry;
        this.target = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Code 0 expects host to be a ConverterWorkspace, target a TranscodeTask and item a
            // FileEntry. The decode receives the entry's source URI, its index and its source
            // metadata.
            case 0:
                ((TranscodeTask) target).decode(
                            ((FileEntry) item).sourceUri,
                            ((FileEntry) item).index,
                            ConverterWorkspace.getNavigator((ConverterWorkspace) host).getPresetManager().getAudioSession(),
                        ((FileEntry) item).sourceMetadata
                    );
                return;
            case 1:
                // Code 1 expects host to be a PlaybackStateListener, target an AnalysisTask and
                // item an AudioSession. The workspace manager comes from the listener's owning
                // EditorWorkspace.
                AnalysisTask analysisTask = (AnalysisTask) target;
                PlaybackStateListener playbackStateListener = (PlaybackStateListener) host;
                WorkspaceManager undoButton = EditorWorkspace.getHost(playbackStateListener.owner);
                AudioSession audioSession = (AudioSession) item;
                EditorWorkspace workspaceEditor = playbackStateListener.owner;
                // The effects and mode are read from the edit state when the task runs, not when
                // it is created.
                analysisTask.run(undoButton, audioSession,
                        EditorWorkspace.getEditState(workspaceEditor).items,
                        EditorWorkspace.getEditState(workspaceEditor).scale,
                        true
                );
                return;
                default:
                // Every code other than 0 or 1 lands here, so host must be a TaskManager, item a
                // FileEntry and target a Runnable.
                ConverterMode.TaskManager taskManager = (ConverterMode.TaskManager) host;
                // The final flag is true only when the task list holds exactly one task. For
                // example, a list of size 1 gives true, and a list of size 3 gives false.
                ConverterMode.TaskManager.startTask(taskManager, (FileEntry) item, ConverterMode.TaskManager.getTasks(taskManager).size() == 1);
                // A waiting manager receives the callback to post later instead of running it now.
                // A cancelled manager drops it, and otherwise it runs immediately on this thread.
                if (ConverterMode.TaskManager.isWaiting(taskManager)) {
                    ConverterMode.TaskManager.postCallback(taskManager, (Runnable) target);
                    return;
                }
                if (ConverterMode.TaskManager.isCancelled(taskManager)) {
                    return;
                }
                ((Runnable) target).run();
        }
    }
}
