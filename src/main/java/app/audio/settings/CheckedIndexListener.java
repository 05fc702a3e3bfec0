/*
 * Forwards a compound button's checked state to one of four GaldaLioParamsView handlers, chosen by
 * an index fixed at construction.
 */
package app.audio.settings;

import android.widget.CompoundButton;

/**
 * Routes a radio button change to the matching handler of
 * {@link GaldaLioParamsView}, selected by index.
 */
public final class CheckedIndexListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final GaldaLioParamsView owner;

    public CheckedIndexListener(GaldaLioParamsView caller, int index) {
        this.index = index;
        owner = caller;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Indexes 0, 1 and 2 call onLosslessChanged, onLossyChanged and onHybridChanged; any
            // other index, negative values included, calls setXmodeVisible.
            switch (index) {
                case 0:
                    owner.onLosslessChanged(isChecked);
                    break;
                case 1:
                    owner.onLossyChanged(isChecked);
                    break;
                case 2:
                    owner.onHybridChanged(isChecked);
                    break;
                default:
                    owner.setXmodeVisible(isChecked);
            }
    }
}
