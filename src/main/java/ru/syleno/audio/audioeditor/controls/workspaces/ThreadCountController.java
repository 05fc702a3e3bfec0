/*
 * Tool panel that wraps a ThreadCountView for the converter workspace. show() passes the host's
 * setSelectedIndex the seek bar value when the box is checked, and 1 when it is not. hide() sets
 * the seek bar back to the core count and writes that number into the count label. getView()
 * returns the view's inflated root.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import app.audio.ToolPanel;

final class ThreadCountController implements ToolPanel {
    final ConverterWorkspace host;
    private ThreadCountView controller;

    ThreadCountController(ConverterWorkspace converterWorkspace) {
        this.host = converterWorkspace;
        this.controller = new ThreadCountView(converterWorkspace);
    }

    @Override // app.audio.ToolPanel
    public final void show() {
        this.host.setSelectedIndex(this.controller.enableCheckBox.isChecked() ? this.controller.countSeekBar.getValue() : 1);
    }

    @Override // app.audio.ToolPanel
    public final void hide() {
        this.controller.countSeekBar.setValue(Runtime.getRuntime().availableProcessors());
        ThreadCountView threadCountView = this.controller;
        threadCountView.countLabel.setText(Integer.toString(threadCountView.countSeekBar.getValue()));
    }

    @Override // app.audio.ToolPanel
    public final View getView() {
        return this.controller.root;
    }
}
