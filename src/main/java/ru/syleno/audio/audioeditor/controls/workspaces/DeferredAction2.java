/*
 * Runs one of three deferred steps on a ConverterWorkspace, chosen by label: label 0 tears down
 * the conversion service and stops processing, label 1 reloads the task list, and any other label
 * puts the play panel into its no-file state.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.content.Intent;

import app.audio.WorkspaceManager;

final class DeferredAction2 implements Runnable {
    /** Selects which of the deferred actions is run. */
    public final int label;
    final ConverterWorkspace workspace;

    public DeferredAction2(ConverterWorkspace workspace, int label) {
        this.label = label;
        this.workspace = workspace;
    }

    @Override
    public void run() {
        ConverterWorkspace owner = this.workspace;
        switch (this.label) {
            case 0:
                // The service is unbound and stopped only while a workspace is active, and that
                // workspace is cast to ConverterWorkspace to get its connection. The layout
                // refresh and the stop below run in either case.
                if (WorkspaceManager.getActiveWorkspace() != null) {
                    WorkspaceManager.getHostContext().getApplicationContext().unbindService(((ConverterWorkspace) WorkspaceManager.getActiveWorkspace()).getServiceConnection());
                    WorkspaceManager.getHostContext().getApplicationContext().stopService(new Intent(WorkspaceManager.getHostContext().getApplicationContext(), ConverterMode.TaskManager.class));
                }
                owner.refreshLayout();
                owner.stopProcessing();
                return;
            case 1:
                ConverterWorkspace.reloadTasks(owner);
                return;
            default:
                ConverterWorkspace.getPlayPanel(owner).showNoFile();
                return;
        }
    }
}
