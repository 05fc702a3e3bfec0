/*
 * Switches an EqualizerScreen between two layouts and records the choice. Kind 0 makes showView
 * visible, hides hideView and stores MODE_FIRST under KEY_MODE. The mode kept in parameters is
 * what DownloadClickListener reads to title its progress dialog.
 */
package app.equalizer;

import android.view.View;
import android.widget.LinearLayout;

final class ToggleClickListener implements View.OnClickListener {

    public final int kind;
    final EqualizerScreen owner;
    final LinearLayout showView;
    final LinearLayout hideView;

    public ToggleClickListener(EqualizerScreen owner, LinearLayout showView, LinearLayout hideView, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.showView = showView;
        this.hideView = hideView;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Every kind other than 0 swaps the views the other way and stores MODE_SECOND.
            default:
                showView.setVisibility(View.GONE);
                hideView.setVisibility(View.VISIBLE);
                owner.parameters.put(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND);
                break;
            case 0:
                showView.setVisibility(View.VISIBLE);
                hideView.setVisibility(View.GONE);
                owner.parameters.put(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_FIRST);
                break;
        }
        return;
    }
}
