/*
 * Binder subclass that only holds a ConverterMode.TaskManager in its package-visible manager
 * field, so code that receives the binder can reach that manager.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.os.Binder;

public final class TaskManagerBinder extends Binder {

    final ConverterMode.TaskManager manager;
    public TaskManagerBinder(ConverterMode.TaskManager taskManager) {
        this.manager = taskManager;
    }
}
