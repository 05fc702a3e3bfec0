/*
 * Attaches the bound service's task manager to the converter workspace and starts its queue. The
 * manager is pointed at the workspace's navigator first. Its thread count is then restored from
 * stored settings, or set to the core count when none is stored. Only after that is the queue
 * processed, so queued work starts with a thread count in place.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EditorServiceConnection implements ServiceConnection {
    final ConverterWorkspace owner;

    EditorServiceConnection(ConverterWorkspace converterWorkspace) {
        this.owner = converterWorkspace;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ConverterMode.TaskManager converterMode$TaskManager = ((TaskManagerBinder) iBinder).manager;
        ConverterWorkspace converterWorkspace = this.owner;
        ConverterWorkspace.attachTaskManager(converterWorkspace, converterMode$TaskManager);
        ConverterWorkspace.getTaskManager(converterWorkspace).setWorkspace(ConverterWorkspace.getNavigator(converterWorkspace));
        String readSetting = ConverterWorkspace.getNavigator(converterWorkspace).getStorage().getStringParam(converterWorkspace, ConverterWorkspace.getThreadCountKey(converterWorkspace));
        if (readSetting != null) {
            // A stored value that is not a decimal integer makes parseInt throw
            // NumberFormatException, and the queue is then not processed.
            ConverterWorkspace.getTaskManager(converterWorkspace).threadCount = Integer.parseInt(readSetting);
        } else {
            ConverterWorkspace.getTaskManager(converterWorkspace).threadCount = Runtime.getRuntime().availableProcessors();
        }
        ConverterWorkspace.processQueue(converterWorkspace);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
