/*
 * Reacts to a checkbox that switches a single gain control between dimmed and active. Index 0 acts
 * on the low gain text, the low gain seek bar and KEY_SECOND_FLOAT, and any other index acts on
 * the high ones and KEY_FIRST_FLOAT. After each call the gain key is in the owner's cached map
 * only while the control is active.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;

final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    final EqualizerEffect owner;
    /**
     * Label that is dimmed and restored together with the gain value text.
     */
    final TextView view;

    public ToggleListener(EqualizerEffect equalizerEffect, TextView textView, int index) {
        this.index = index;
        this.owner = equalizerEffect;
        this.view = textView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Holds the seek bar value written to the map; both branches use it.
        String value;
        int index = this.index;
        EqualizerEffect equalizerEffect = this.owner;
        View view = this.view;
        switch (index) {
            case 0:
                // When checked, the label and the gain text are dimmed to 0.5 alpha, the seek bar
                // is disabled and the key is dropped, so no gain is cached.
                if (isChecked) {
                    view.setAlpha(0.5f);
                    EqualizerEffect.getLowGainValueText(equalizerEffect).setAlpha(0.5f);
                    EqualizerEffect.getLowGainSeekBar(equalizerEffect).setEnabled(false);
                    EqualizerEffect.getCachedStrings(equalizerEffect).remove(EqualizerEffect.KEY_SECOND_FLOAT);
                    return;
                }
                // When unchecked, full alpha returns, the seek bar is re-enabled and its current
                // value is cached as a decimal string, so 3 becomes "3".
                view.setAlpha(1.0f);
                EqualizerEffect.getLowGainValueText(equalizerEffect).setAlpha(1.0f);
                EqualizerEffect.getLowGainSeekBar(equalizerEffect).setEnabled(true);
                Map cachedStrings = EqualizerEffect.getCachedStrings(equalizerEffect);
                String lowGainKey = EqualizerEffect.KEY_SECOND_FLOAT;
                value = Integer.toString(EqualizerEffect.getLowGainSeekBar(equalizerEffect).getValue());
                cachedStrings.put(lowGainKey, value);
                return;
            // Same steps for the high gain text, the high gain seek bar and KEY_FIRST_FLOAT.
            default:
                if (isChecked) {
                    view.setAlpha(0.5f);
                    EqualizerEffect.getHighGainValueText(equalizerEffect).setAlpha(0.5f);
                    EqualizerEffect.getHighGainSeekBar(equalizerEffect).setEnabled(false);
                    EqualizerEffect.getCachedStrings(equalizerEffect).remove(EqualizerEffect.KEY_FIRST_FLOAT);
                    return;
                }
                view.setAlpha(1.0f);
                EqualizerEffect.getHighGainValueText(equalizerEffect).setAlpha(1.0f);
                EqualizerEffect.getHighGainSeekBar(equalizerEffect).setEnabled(true);
                Map cachedStrings2 = EqualizerEffect.getCachedStrings(equalizerEffect);
                String highGainKey = EqualizerEffect.KEY_FIRST_FLOAT;
                value = Integer.toString(EqualizerEffect.getHighGainSeekBar(equalizerEffect).getValue());
                cachedStrings2.put(highGainKey, value);
                return;
        }
    }
}
