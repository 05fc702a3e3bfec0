/*
 * Main-thread half of EventMarker's polling: it closes the screen once conversion has stopped, or
 * copies the task's progress, counts and current item into the ProcessingDialog.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

final class ProgressUpdater implements Runnable {
    /** 0 closes the progress screen, any other value refreshes it. */
    public final int action;
    final EventMarker task;

    public ProgressUpdater(EventMarker task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public void run() {
        EventMarker task = this.task;
        switch (this.action) {
            case 0:
                ConverterWorkspace.getNavigator(task.workspace).closeScreen();
                return;
            default: {
                ProcessingDialog dialog = task.dialog;
                ConverterWorkspace owner = task.workspace;
                dialog.setProgress(ConverterWorkspace.getConvertTask(owner).getProgress());
                // %0 and %1 in the localized progress text are replaced with entries 0 and 1 of
                // the progress counts; for counts {3, 10}, the template "%0 of %1" becomes "3 of
                // 10".
                String progress = ConverterWorkspace.getLocalizer(owner).localize(owner, ConverterWorkspace.getProgressKey())
                        .replace("%0", Integer.toString(ConvertTask.getProgressCounts(ConverterWorkspace.getConvertTask(owner))[0]))
                        .replace("%1", Integer.toString(ConvertTask.getProgressCounts(ConverterWorkspace.getConvertTask(owner))[1]));
                ProcessingDialog dialog2 = task.dialog;
                dialog2.setMessage(progress);
                String current = ConvertTask.getCurrentItem(ConverterWorkspace.getConvertTask(owner));
                // A null current item shows the done text; otherwise the file text is shown with
                // %0 replaced by the item.
                if (current == null) {
                    dialog2.setInfo(ConverterWorkspace.getLocalizer(owner).localize(owner, ConverterWorkspace.getDoneKey()));
                } else {
                    dialog2.setInfo(ConverterWorkspace.getLocalizer(owner).localize(owner, ConverterWorkspace.getFileKey()).replace("%0", current));
                }
                return;
            }
        }
    }
}
