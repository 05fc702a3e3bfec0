/*
 * Keeps the thread-count label in step with the seek bar. Each value change writes the new integer
 * into the count label, and page selection events are accepted and ignored.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import ui.controls.IntValueListener;
import pager.listener.PageSelectionListener;

final class ThreadCountListener implements PageSelectionListener, IntValueListener {
    final ThreadCountView owner;

    public ThreadCountListener(ThreadCountView threadCountView) {
        this.owner = threadCountView;
    }

    @Override // ui.controls.IntValueListener
    public final void onValueChanged(int i) {
        this.owner.countLabel.setText(Integer.toString(i));
    }

    @Override // pager.listener.PageSelectionListener
    public final void onPageSelected(int i) {
    }
}
