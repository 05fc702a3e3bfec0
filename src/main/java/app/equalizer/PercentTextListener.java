/*
 * Reacts to the gain sliders of a ChannelMixEffect. Kind 0 stores the value as a decimal string
 * under leftGainKey and shows it in the left hint, and any other kind does the same with
 * rightGainKey and the right hint.
 */
package app.equalizer;

import ui.controls.IntValueListener;

final class PercentTextListener implements IntValueListener {

    public final int kind;
    final ChannelMixEffect owner;

    public PercentTextListener(ChannelMixEffect owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int param) {
        switch (kind) {
            default: {
                // A value of 75 is stored as "75" and shown as "75%".
                String value = Integer.toString(param);
                ChannelMixEffect.getExtras(owner).put(ChannelMixEffect.rightGainKey, value);
                ChannelMixEffect.getRightHint(owner).setText(value + "%");
                break;
            }
            case 0: {
                String value = Integer.toString(param);
                ChannelMixEffect.getExtras(owner).put(ChannelMixEffect.leftGainKey, value);
                ChannelMixEffect.getLeftHint(owner).setText(value + "%");
                break;
            }
        }
        return;
    }
}
