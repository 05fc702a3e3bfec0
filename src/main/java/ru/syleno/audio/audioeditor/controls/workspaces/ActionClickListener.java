/*
 * Handles clicks on converter workspace controls, using an action number fixed at construction.
 * Each action calls static helpers on the owning ConverterWorkspace, so one listener class serves
 * many buttons. Actions that open a picker or start a conversion also hide the add panel.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import app.audio.WorkspaceManager;

final class ActionClickListener implements View.OnClickListener {
    final ConverterWorkspace owner;
    public final int action;


    @Override
    public void onClick(View v) {
        switch(this.action) {
            case 0:
                // Conversion starts only when hasNoFinishedTasks holds. Otherwise an error toast
                // is built from the owner's error key and shown, and the add panel stays visible.
                if (ConverterWorkspace.hasNoFinishedTasks(this.owner)) {
                    ConverterWorkspace.startConversion(this.owner);
                    ConverterWorkspace.getAddPanel(this.owner).getRootView().setVisibility(View.GONE);
                }
                else {
                    WorkspaceManager.showToast(ConverterWorkspace.getLocalizer(this.owner).getErrorLabel(this.owner, ConverterWorkspace.getErrorKey()),true);
                }
                return;
            case 1:
                ConverterWorkspace.clearTasks(this.owner);
                return;
            case 2:
                // The task is stopped before the navigator refreshes the workspace, so the
                // refreshed view shows the stopped state.
                ConverterWorkspace.getConvertTask(this.owner).stop();
                ConverterWorkspace.getNavigator(this.owner).refreshWorkspace();
                return;
            case 3:
                ConverterWorkspace.clearTasks(this.owner);
                return;
            case 4:
                if (ConverterWorkspace.hasNoFinishedTasks(this.owner)) {
                    ConverterWorkspace.startConversion(this.owner);
                    ConverterWorkspace.getAddPanel(this.owner).getRootView().setVisibility(View.GONE);
                }
                else{
                    WorkspaceManager.showToast(ConverterWorkspace.getLocalizer(this.owner).getErrorLabel(this.owner, ConverterWorkspace.getErrorKey()),true);
                }
                return;
            case 5:
                this.owner.refreshLayout();
                return;
            case 6:
                ConverterWorkspace.getAddPanel(this.owner).toggle();
                return;
            case 7:
                ConverterWorkspace.openFilePicker(this.owner);
                ConverterWorkspace.getAddPanel(this.owner).getRootView().setVisibility(View.GONE);
                return;
            // Any action number not matched above, 8 or otherwise, opens the folder picker.
            default:
                ConverterWorkspace.openFolderPicker(this.owner);
                ConverterWorkspace.getAddPanel(this.owner).getRootView().setVisibility(View.GONE);

                return;
        }

    }

    public ActionClickListener(ConverterWorkspace workspace, int n) {
        this.action = n;
        this.owner = workspace;
    }


}
