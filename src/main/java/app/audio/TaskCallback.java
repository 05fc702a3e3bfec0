/*
 * Progress listener for a conversion shown in a ProcessingDialog. Progress goes to the dialog, and
 * an error opens a dialog that joins a localized header with the exception message. Completion
 * refreshes the current workspace and then runs the optional update callback; the converter
 * argument is not stored.
 */
package app.audio;

import processing.Converter;
import processing.ProgressListener;
import app.help.ScreenContent;
import ru.syleno.audio.audioeditor.controls.workspaces.ProcessingDialog;

final class TaskCallback implements ProgressListener {
    final WorkspaceManager context;
    final ScreenContent content;
    final ProcessingDialog dialog;
    final Runnable updateListener;

    TaskCallback(WorkspaceManager context, Converter converter, ProcessingDialog dialog, Runnable update) {
        this.context = context;
        this.dialog = dialog;
        // Always null here, so onComplete takes the refresh branch rather than showing content.
        this.content = null;
        this.updateListener = update;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(int progress) {
        dialog.setProgress(progress);
    }

    @Override
    public final void onError(Exception exception) {
        // Passes kinds 3 and 1 and a PlaybackTask built with 2 and this callback; a null exception
        // message is concatenated as the text null.
        context.showDialog("Error",
                WorkspaceManager.getNavigator(context).getHeaderLabel(context, WorkspaceManager.getPresetKey()) + " "
                        + exception.getMessage(),
                3, 1, new PlaybackTask(2, this), null);
    }

    @Override
    public final void onComplete() {
        if (this.content != null) {
            this.context.showWorkspace(content);
        } else {
            this.context.refreshCurrentWorkspace();
        }
        if (this.updateListener != null) {
            this.updateListener.run();
        }
    }
}
