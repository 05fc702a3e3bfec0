/*
 * Updates a label from a slider value for one of two owners held as a plain Object. Kind 0 casts
 * the target to EqualizerScreen and formats against PRESET_SUFFIX_THREE_ALT. Any other kind casts
 * it to ChannelMixEffect, stores the value under strengthKey and shows it as, for example, "30%".
 * A target whose type does not match the kind makes the cast throw ClassCastException.
 */
package app.equalizer;

import android.widget.TextView;

import app.help.FormatUtils;
import ui.controls.IntValueListener;

final class ValueTextListener implements IntValueListener {

    public final int kind;
    final TextView label;
    final Object target;

    public ValueTextListener(Object target, TextView label, int kind) {
        this.kind = kind;
        this.target = target;
        this.label = label;
    }

    @Override
    public final void onValueChanged(int param) {
        switch (kind) {
            default:
                String value = Integer.toString(param);
                ChannelMixEffect.getExtras((ChannelMixEffect) target).put(ChannelMixEffect.strengthKey, value);
                label.setText(value + "%");
                break;
            case 0:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, ((EqualizerScreen) target).parameters, EqualizerScreen.PRESET_SUFFIX_THREE_ALT), "%", label);
                break;
        }
        return;
    }
}
