/*
 * Click handler whose mode is set by the constructor that built it. The PlaylistView constructor
 * gives mode 0, which forwards the clicked view to PlaylistView.onItemClick. The TextView
 * constructor gives mode 1, which calls PlaylistItemView.showDropDown with that text view.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import playlist.PlaylistView;

public final class ViewClickListener implements View.OnClickListener {
    public final PlaylistItemView target;
    public final View view;
    public final int mode;

    public ViewClickListener(PlaylistView view, PlaylistItemView target) {
        mode = 0;
        this.view = view;
        this.target = target;
    }

    public ViewClickListener(PlaylistItemView showDropDown, TextView view) {
        this.mode = 1;
        target = showDropDown;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        int m = this.mode;
        PlaylistItemView t = this.target;
        // The stored view is cast back to the type its constructor took, so the mode and the view
        // must stay paired.
        View w = this.view;

        switch(m) {
            case 0: PlaylistView.onItemClick((PlaylistView)w, t, v); break;
            default: PlaylistItemView.showDropDown(t, (TextView)w); break;
        }
    }
}
