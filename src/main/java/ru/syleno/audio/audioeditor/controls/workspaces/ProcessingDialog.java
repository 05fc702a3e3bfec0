/*
 * Screen content for a running job: a MessagePanel with progress, a message and one button, plus
 * an InfoPanel for title and info text. The cancel, stop and positive setters all feed the same
 * button listener and enabled flag. Back, through refresh, asks for confirmation only while that
 * button is enabled. The constructor flags decide whether the info panel and a toolbar are
 * supplied to the screen.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.audio.WorkspaceManager;
import app.obneza.InfoPanel;
import app.obneza.MessagePanel;
import app.help.ScreenContent;
import editor.ui.Toolbar;

public final class ProcessingDialog implements ScreenContent {
    /**
     * Stored as well as set on the panel, so triggerPositive can call it without a button press.
     */
    private View.OnClickListener clickListener;
    private WorkspaceManager screen;
    private MessagePanel progressPanel;
    private InfoPanel infoPanel;
    private boolean showContent;
    private boolean showPresenter;

    public ProcessingDialog(WorkspaceManager screen, boolean showContent, boolean showPresenter) {
        this.screen = screen;
        this.progressPanel = new MessagePanel(screen);
        this.infoPanel = new InfoPanel(screen);
        this.showContent = showContent;
        this.showPresenter = showPresenter;
    }

    public void triggerPositive() {
        if (this.progressPanel.isButtonEnabled()) {
            // The listener receives a null View, so it must not rely on the clicked view.
            this.clickListener.onClick(null);
        }
    }

    public ViewGroup getMessagePanel() {
        return this.progressPanel;
    }

    public void setButtonEnabled(boolean flag) {
        this.progressPanel.setButtonEnabled(flag);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.clickListener = listener;
        this.progressPanel.setButtonListener(listener);
    }

    public void setTitle(String title) {
        this.infoPanel.setMessage(title);
    }

    /**
     * A cancelable dialog enables its button; Back then asks to cancel (see refresh).
     */
    public void setCancelable(boolean flag) {
        setButtonEnabled(flag);
    }

    public void setValidateOnStop(boolean flag) {
        setButtonEnabled(flag);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnStopListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    /**
     * Closes the dialog the way its button does, so the running task is stopped.
     */
    public void dismiss() {
        triggerPositive();
    }

    public View getView() {
        return this.progressPanel;
    }

    @Override
    public void refresh() {
        if (this.progressPanel.isButtonEnabled()) {
            // The dialog gets WorkspaceTask 8 for this content and no second action.
            this.screen.showDialog("Cancel", "Do you really want to cancel current operation?", 2, 2, new WorkspaceTask(8, this), null);
        }
    }

    public void setProgress(int progress) {
        this.progressPanel.setProgress(progress);
    }

    public void setMessage(String text) {
        this.progressPanel.setMessage(text);
    }

    public void setInfo(String info) {
        this.infoPanel.setMessage(info);
    }

    @Override
    public Toolbar getPresenter() {
        // A new Toolbar is created on each call when the flag is set.
        if (this.showPresenter) {
            return new Toolbar(this.screen);
        }
        return null;
    }

    @Override
    public View getContentView() {
        if (this.showContent) {
            // The info panel is stretched to fill both directions before it is returned as
            // content.
            this.infoPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return this.infoPanel;
        }
        return null;
    }

    @Override
    public View getEmptyView() {
        // The same message panel serves as both the view and the empty view.
        return this.progressPanel;
    }
}
