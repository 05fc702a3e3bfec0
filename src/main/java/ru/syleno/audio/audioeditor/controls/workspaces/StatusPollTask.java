/*
 * Timer task whose behaviour depends on kind. Kind 0 polls a ConverterMode.TaskManager and reports
 * its progress. Any other kind posts a kind-6 WorkspaceTask, wrapping this task, to the activity
 * handler reached through a ConversionCallback. The target's type must match the kind or the cast
 * throws ClassCastException.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.TimerTask;

import processing.ProcessState;

final class StatusPollTask extends TimerTask {

    final Object target;
    public final int kind;


    public StatusPollTask(int i, Object target){
        kind = i;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(kind){
            case 0:
                ConverterMode.TaskManager taskManager=(ConverterMode.TaskManager) target;
                // While the task is in process, each tick refreshes it, stores the position and
                // reports it with the task index. A finished, stopped or failed task cancels this
                // timer task, which ends polling; any other state just waits for the next tick.
                if (ConverterMode.TaskManager.getState(taskManager) == ProcessState.IN_PROCESS) {
                    ConverterMode.TaskManager.refreshState(taskManager);
                    ConverterMode.TaskManager.setPosition(taskManager, ConverterMode.TaskManager.getPosition(taskManager));
                    ConverterMode.TaskManager.getReporter(taskManager).report(ConverterMode.TaskManager.getIndex(taskManager),ConverterMode.TaskManager.getPosition(taskManager));
                    return;
                }
                if (ConverterMode.TaskManager.getState(taskManager) == ProcessState.DONE || ConverterMode.TaskManager.getState(taskManager) == ProcessState.STOPPED || ConverterMode.TaskManager.getState(taskManager) == ProcessState.ERROR)
                    cancel();
                return;

            default:
                ConversionCallback listener = (ConversionCallback)target;
                WorkspaceListener workspace = (WorkspaceListener) listener.parent;
                PresetWorkspace.getActivity(workspace.owner).getHandler().post(new WorkspaceTask(6, this));
        }
    }
}
