/*
 * Click handler for a PlaylistItemView row that passes the row and a Runnable to one of three
 * static handlers: runEffectsClick for mode 0, runCutClick for mode 1, and runTagsClick for any
 * other mode.
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final PlaylistItemView target;
    public final Runnable action;
    public final int mode;

    public RunnableClickListener(PlaylistItemView row, Runnable action, int mode) {
        this.mode = mode;
        this.target = row;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        int m = this.mode;
        Runnable r = this.action;
        PlaylistItemView w = this.target;

        switch(m) {
            case 0: PlaylistItemView.runEffectsClick(w, r); break;
            case 1: PlaylistItemView.runCutClick(w, r); break;
            default: PlaylistItemView.runTagsClick(w, r); break;
        }
    }
}
