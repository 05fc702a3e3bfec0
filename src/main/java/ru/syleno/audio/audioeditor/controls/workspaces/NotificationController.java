/*
 * Drives one status-bar notification, id 1, for a conversion run managed by
 * ConverterMode.TaskManager. The constructor posts an ongoing, indeterminate progress notification
 * at once and also prepares a second, non-ongoing builder for end states. report updates the
 * progress notification, while showStopped, showFinished and showPaused replace it with the
 * end-state builder. API 26 and above use Notification.Builder with a low-importance channel and
 * older releases use NotificationCompat, so each method repeats the version test to pick the
 * matching builder pair.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.audio.LocalizationManager;
import app.audio.WorkspaceManager;
import android.app.NotificationChannel;
import app.help.FormatUtils;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;

final class NotificationController {
    /**
     * Supplies the workspace manager, and its task list size is the total shown in the progress
     * text.
     */
    final ConverterMode.TaskManager manager;
    /**
     * Localized texts are looked up through translator, with locale as the module that owns the
     * keys.
     */
    private LocalizationManager translator;
    private ConverterWorkspace locale;
    /**
     * Reopens the host activity with its original intent when the notification is tapped.
     */
    private PendingIntent contentIntent;
    private NotificationManager notificationManager;
    /**
     * Only one of the two builder pairs is ever created, chosen by SDK level in the constructor,
     * and the other pair stays null, so every method must repeat the same version test.
     */
    private Notification.Builder modernBuilder;
    private Notification.Builder modernReadyBuilder;
    private NotificationCompat.Builder legacyBuilder;
    private NotificationCompat.Builder legacyReadyBuilder;

    public NotificationController(ConverterMode.TaskManager manager) {
        this.manager = manager;
        // The same decoded id names the channel and both modern builders; on API 26+ they must
        // match, or the notifications are not shown.
        String channelId = StringDecoder.ds(new byte[]{});
        this.translator = ConverterMode.TaskManager.getWorkspaceManager(manager).getLocalizer();
        ConverterMode.TaskManager.getWorkspaceManager(manager).getClass();
        this.locale = (ConverterWorkspace) WorkspaceManager.getWorkspace();
        ConverterMode.TaskManager.getWorkspaceManager(manager);
        // The host context is cast to Activity here, so construction fails if the host is not an
        // activity.
        Intent intent = ((Activity) WorkspaceManager.getHostContext()).getIntent();
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE; older
        // releases use FLAG_UPDATE_CURRENT, which replaces the extras of an existing matching
        // intent.
        int pendingIntentFlag = sdkInt >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        ConverterMode.TaskManager.getWorkspaceManager(manager);
        this.contentIntent = PendingIntent.getActivity(WorkspaceManager.getHostContext(), 0, intent, pendingIntentFlag);
        ConverterMode.TaskManager.getWorkspaceManager(manager);
        // The literal is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager) WorkspaceManager.getHostContext().getSystemService("notification");
        if (sdkInt >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the progress notification silent but still visible.
            this.notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    StringDecoder.ds(new byte[]{}), NotificationManager.IMPORTANCE_LOW));
            FormatUtils.ensureInitialized();
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            this.modernBuilder = new Notification.Builder(WorkspaceManager.getHostContext(), channelId).setOngoing(true);
            if (sdkInt >= Build.VERSION_CODES.S) {
                // From API 31 the system may delay foreground-service notifications;
                // FOREGROUND_SERVICE_IMMEDIATE shows this one at once.
                this.modernBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }
            FormatUtils.ensureInitialized();
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            this.modernReadyBuilder = new Notification.Builder(WorkspaceManager.getHostContext(), channelId);
            Notification.Builder progressBuilder = this.modernBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(ConverterMode.TaskManager.getLargeIcon())
                    .setContentIntent(this.contentIntent);
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            // setProgress(100, 0, true) shows an indeterminate bar until the first report call
            // switches it to a determinate one.
            progressBuilder.setContentTitle(WorkspaceManager.getHostContext().getString(R.string.app_name)).setProgress(100, 0, true);
            // Posted right away, so the progress notification appears as soon as the controller is
            // built.
            this.notificationManager.notify(1, this.modernBuilder.build());
            Notification.Builder readyBuilder = this.modernReadyBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(ConverterMode.TaskManager.getLargeIcon())
                    .setContentIntent(this.contentIntent);
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            readyBuilder.setContentTitle(WorkspaceManager.getHostContext().getString(R.string.app_name));
        } else {
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            Context context = WorkspaceManager.getHostContext();
            this.legacyBuilder = new NotificationCompat.Builder(context).setOngoing(true);
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            Context readyContext = WorkspaceManager.getHostContext();
            this.legacyReadyBuilder = new NotificationCompat.Builder(readyContext);
            NotificationCompat.Builder progressBuilder = this.legacyBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(ConverterMode.TaskManager.getLargeIcon())
                    .setContentIntent(this.contentIntent);
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            // Priority -1 is PRIORITY_LOW, the counterpart before channels of the channel's low
            // importance.
            progressBuilder.setContentTitle(WorkspaceManager.getHostContext().getString(R.string.app_name)).setPriority(-1).setProgress(100, 0, true);
            this.notificationManager.notify(1, this.legacyBuilder.build());
            NotificationCompat.Builder readyBuilder = this.legacyReadyBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(ConverterMode.TaskManager.getLargeIcon())
                    .setPriority(-1)
                    .setContentIntent(this.contentIntent);
            ConverterMode.TaskManager.getWorkspaceManager(manager);
            readyBuilder.setContentTitle(WorkspaceManager.getHostContext().getString(R.string.app_name));
        }
    }

    /**
     * Cancels the ongoing progress notification and reposts id 1 from the non-ongoing ready
     * builder, so the final state can be dismissed; its text comes from the ready key.
     */
    public final void showStopped() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.modernReadyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getReadyKey()))
                    .setTicker(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getReadyKey()));
            this.notificationManager.cancel(1);
            this.notificationManager.notify(1, this.modernReadyBuilder.build());
        } else {
            this.legacyReadyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getReadyKey()))
                    .setTicker(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getReadyKey()));
            this.notificationManager.cancel(1);
            this.notificationManager.notify(1, this.legacyReadyBuilder.build());
        }
    }

    /**
     * Makes the same replacement as showStopped, but with the finished text.
     */
    public final void showFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.modernReadyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFinishedKey()))
                    .setTicker(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFinishedKey()));
            this.notificationManager.cancel(1);
            this.notificationManager.notify(1, this.modernReadyBuilder.build());
        } else {
            this.legacyReadyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFinishedKey()))
                    .setTicker(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFinishedKey()));
            this.notificationManager.cancel(1);
            this.notificationManager.notify(1, this.legacyReadyBuilder.build());
        }
    }

    /**
     * Builds a fresh Notification from the current state of the progress builder, not from the
     * end-state builder.
     */
    public final Notification getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return this.modernBuilder.build();
        }
        return this.legacyBuilder.build();
    }

    public final void cancelAll() {
        this.notificationManager.cancelAll();
    }

    /**
     * current is the item number and percent is the bar position out of 100; for example,
     * report(3, 40) with 7 tasks turns %0 into 3 and %1 into 7 and sets a determinate bar at 40.
     */
    public final void report(int current, int percent) {
        String progress = Integer.toString(current);
        // The total is read on every call, so it follows the current size of the task list.
        String total = Integer.toString(ConverterMode.TaskManager.getTasks(this.manager).size());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.modernBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getProgressKey())
                    .replace("%0", progress).replace("%1", total)).setProgress(100, percent, false);
            this.notificationManager.notify(1, this.modernBuilder.build());
        } else {
            this.legacyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getProgressKey())
                    .replace("%0", progress).replace("%1", total)).setProgress(100, percent, false);
            this.notificationManager.notify(1, this.legacyBuilder.build());
        }
    }

    /**
     * Shows the text under the failed key and replaces the progress notification the same way
     * showStopped does.
     */
    public final void showPaused() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.modernReadyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFailedKey()))
                    .setTicker(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFailedKey()));
            this.notificationManager.cancel(1);
            this.notificationManager.notify(1, this.modernReadyBuilder.build());
        } else {
            this.legacyReadyBuilder.setContentText(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFailedKey()))
                    .setTicker(this.translator.getHeaderLabel(this.locale, ConverterWorkspace.getFailedKey()));
            this.notificationManager.cancel(1);
            this.notificationManager.notify(1, this.legacyReadyBuilder.build());
        }
    }
}
