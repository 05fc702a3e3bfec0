/*
 * Dialog action for the settings screen: action 0 clears the stored settings and relaunches the
 * app from its launch intent, and any other value only closes the settings screen.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.audio.WorkspaceManager;

final class RestartTask implements Runnable {
    /** 0 resets the stored settings and restarts the app, any other value closes the screen. */
    public final int action;
    final SettingsClickHandler clickHandler;

    public RestartTask(SettingsClickHandler handler, int action) {
        this.action = action;
        this.clickHandler = handler;
    }

    @Override
    public void run() {
        SettingsClickHandler handler = this.clickHandler;
        switch (this.action) {
            case 0: {
                // Saving null is the reset here; DetailActionTask label 6 uses the same storage
                // call to write settings to a chosen URI.
                LocaleSettingsWorkspace.getHost(handler.settings).getStorage().save(null);
                PackageManager pm = ((Activity) WorkspaceManager.getHostContext()).getBaseContext().getPackageManager();
                // The launch intent comes from the package manager of the host activity's base
                // context, and it is started with the host context.
                Intent mainIntent = pm.getLaunchIntentForPackage(((Activity) WorkspaceManager.getHostContext())
                        .getBaseContext().getPackageName());
                // Intent.FLAG_ACTIVITY_CLEAR_TOP
                mainIntent.addFlags(67108864);
                WorkspaceManager.getHostContext().startActivity(mainIntent);
                return;
            }
            default:
                LocaleSettingsWorkspace.getHost(handler.settings).closeScreen();
                return;
        }
    }
}
