/*
 * Opens one of three panels for a TrackEditorTask's track when run: action 0 opens the tag editor,
 * 1 the details view, and any other value the file info view. Each case then opens the navigator's
 * drawer controller for the workspace with the audio MIME type.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

final class ErrorCallback implements Runnable {
    /** Selects which editor is opened for the track. */
    public final int action;
    final TrackEditorTask task;

    public ErrorCallback(TrackEditorTask editorTask, int action) {
        this.action = action;
        this.task = editorTask;
    }

    @Override
    public void run() {
        TrackEditorTask task = this.task;
        switch (this.action) {
            // Each panel is shown before the drawer is opened with the same arguments, so the
            // cases differ only in which panel is shown.
            case 0: {
                ConverterWorkspace.showTagEditor(task.owner, task.track);
                ConverterWorkspace owner = task.owner;
                ConverterWorkspace.getNavigator(owner).getDrawerController().open(owner, ConverterWorkspace.getAudioMimeType());
                return;
            }
            case 1: {
                ConverterWorkspace.showDetails(task.owner, task.track);
                ConverterWorkspace owner = task.owner;
                ConverterWorkspace.getNavigator(owner).getDrawerController().open(owner, ConverterWorkspace.getAudioMimeType());
                return;
            }
            default: {
                ConverterWorkspace.showFileInfo(task.owner, task.track);
                ConverterWorkspace owner = task.owner;
                ConverterWorkspace.getNavigator(owner).getDrawerController().open(owner, ConverterWorkspace.getAudioMimeType());
                return;
            }
        }
    }
}
