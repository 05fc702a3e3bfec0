/*
 * Runnable that does nothing for kinds 0 and 1. For any other kind it gets the task manager's host
 * and passes it a kind-5 WorkspaceTask that wraps this runnable, to be run on the UI thread
 * through runOnUiThread2.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import app.audio.WorkspaceManager;

final class ConverterTaskRunnable implements Runnable {

    public final int kind;
    final ConverterMode.TaskManager manager;

    public ConverterTaskRunnable(ConverterMode.TaskManager taskManager, int i) {
        kind = i;
        manager = taskManager;

    }

    @Override
    public final void run() {
        switch(kind){
            case 0:
            case 1:
                return;

            default:
                ConverterMode.TaskManager taskManager = this.manager;
                WorkspaceManager appData = ConverterMode.TaskManager.getHost(taskManager);
                final WorkspaceTask runnable = new WorkspaceTask(5, this);
                appData.runOnUiThread2(runnable);
        }
    }
}
