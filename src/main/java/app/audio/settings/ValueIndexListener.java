package app.audio.settings;

import ui.controls.IntValueListener;

/**
 * Routes a value change to the matching label update of
 * {@link GaldaLioParamsView}, selected by index.
 */
public final class ValueIndexListener implements IntValueListener {
    public final int index;
    public final GaldaLioParamsView owner;

    public ValueIndexListener(GaldaLioParamsView caller, int index) {
        this.index = index;
        owner = caller;
    }

    @Override
    public final void onValueChanged(int newValue) {
        switch (index) {
            case 0:
                owner.updateBitrateLabel(newValue);
                break;
            default:
                owner.updateXmodeLabel(newValue);
                break;
        }
    }
}
