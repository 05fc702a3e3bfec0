/*
 * Timer task that polls the workspace's conversion task and hands the UI work to the main thread
 * through ProgressUpdater.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.TimerTask;

import app.audio.WorkspaceManager;
import processing.ProcessState;

final class EventMarker extends TimerTask {
    final ConverterWorkspace workspace;
    final ProcessingDialog dialog;

    EventMarker(ConverterWorkspace workspace, ProcessingDialog processingDialog) {
        this.workspace = workspace;
        this.dialog = processingDialog;
    }

    @Override
    public void run() {
        ConverterWorkspace owner = this.workspace;
        // Once the task leaves IN_PROCESS, this timer cancels itself and posts a screen close;
        // while processing, it posts a progress refresh on each tick.
        if (ConverterWorkspace.getConvertTask(owner).getState() != ProcessState.IN_PROCESS) {
            cancel();
            WorkspaceManager.runOnUi(new ProgressUpdater(this, 0));
            return;
        }
        WorkspaceManager.runOnUi(new ProgressUpdater(this, 1));
    }
}
