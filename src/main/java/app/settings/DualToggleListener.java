/*
 * Reacts to a checkbox that turns a whole filter section on or off, keeping control states and the
 * owner's cached parameter strings in step. Index 0 drives the low getters with KEY_SECOND_INT and
 * KEY_SECOND_FLOAT, gated by the band-three checkbox; any other index drives the high getters with
 * KEY_FIRST_INT and KEY_FIRST_FLOAT, gated by the band-four checkbox. Turning a section on writes
 * its seek bar values into the map, and turning it off removes both keys.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;

final class DualToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Picks the section; only 0 is special, so 1 or any other value selects the high branch.
     */
    public final int index;
    final EqualizerEffect owner;
    /**
     * Dimmed or restored together with the gain text while the section is on; left untouched when
     * the section is turned off.
     */
    final TextView viewA;
    /**
     * Dimmed when the section turns off and restored when it turns on, together with the cut value
     * text.
     */
    final TextView viewB;

    public DualToggleListener(EqualizerEffect equalizerEffect, TextView view, TextView secondView, int index) {
        this.index = index;
        this.owner = equalizerEffect;
        this.viewA = view;
        this.viewB = secondView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int index = this.index;
        View view = this.viewA;
        EqualizerEffect equalizerEffect = this.owner;
        View secondView = this.viewB;
        switch (index) {
            case 0:
                if (isChecked) {
                    // With the section on, the inner checkbox decides the gain controls: when it
                    // is checked they stay dimmed at 0.5 alpha with the seek bar disabled, the
                    // same state ToggleListener index 0 gives these controls.
                    if (EqualizerEffect.getBandThreeCheckBox(equalizerEffect).isChecked()) {
                        view.setAlpha(0.5f);
                        EqualizerEffect.getLowGainValueText(equalizerEffect).setAlpha(0.5f);
                        EqualizerEffect.getLowGainSeekBar(equalizerEffect).setEnabled(false);
                    } else {
                        view.setAlpha(1.0f);
                        EqualizerEffect.getLowGainValueText(equalizerEffect).setAlpha(1.0f);
                        EqualizerEffect.getLowGainSeekBar(equalizerEffect).setEnabled(true);
                    }
                    // The cut seek bar and the inner checkbox are enabled whatever the checkbox
                    // state, undoing the turn-off branch below.
                    EqualizerEffect.getLowCutSeekBar(equalizerEffect).setEnabled(true);
                    EqualizerEffect.getBandThreeCheckBox(equalizerEffect).setEnabled(true);
                    secondView.setAlpha(1.0f);
                    EqualizerEffect.getLowCutValueText(equalizerEffect).setAlpha(1.0f);
                    // The cut value is always written, as the decimal string of the seek bar
                    // value, so 250 becomes "250".
                    Map cachedStrings = EqualizerEffect.getCachedStrings(equalizerEffect);
                    String lowCutKey = EqualizerEffect.KEY_SECOND_INT;
                    String lowCutValue = Integer.toString(EqualizerEffect.getLowCutSeekBar(equalizerEffect).getValue());
                    cachedStrings.put(lowCutKey, lowCutValue);
                    String lowGainKey = EqualizerEffect.KEY_SECOND_FLOAT;
                    // The gain key follows the inner checkbox: it is removed when the box is
                    // checked and otherwise set from the gain seek bar, so a dimmed gain control
                    // leaves no gain entry.
                    if (EqualizerEffect.getBandThreeCheckBox(equalizerEffect).isChecked()) {
                        EqualizerEffect.getCachedStrings(equalizerEffect).remove(lowGainKey);
                        return;
                    } else {
                        EqualizerEffect.getCachedStrings(equalizerEffect).put(lowGainKey, Integer.toString(EqualizerEffect.getLowGainSeekBar(equalizerEffect).getValue()));
                        return;
                    }
                }
                // Turning off dims only the second view and the cut text; the first view and the
                // gain text keep whatever alpha they had.
                secondView.setAlpha(0.5f);
                EqualizerEffect.getLowCutValueText(equalizerEffect).setAlpha(0.5f);
                // Both keys are dropped, so the map holds nothing for a disabled section, even if
                // the inner checkbox was unchecked.
                EqualizerEffect.getCachedStrings(equalizerEffect).remove(EqualizerEffect.KEY_SECOND_INT);
                EqualizerEffect.getCachedStrings(equalizerEffect).remove(EqualizerEffect.KEY_SECOND_FLOAT);
                // The inner checkbox is disabled too, so the user cannot toggle it and re-enable
                // the gain seek bar while the section is off.
                EqualizerEffect.getLowGainSeekBar(equalizerEffect).setEnabled(false);
                EqualizerEffect.getLowCutSeekBar(equalizerEffect).setEnabled(false);
                EqualizerEffect.getBandThreeCheckBox(equalizerEffect).setEnabled(false);
                return;
            default:
                // Same steps as case 0, applied to the high getters, the band-four checkbox and
                // the KEY_FIRST keys.
                if (isChecked) {
                    if (EqualizerEffect.getBandFourCheckBox(equalizerEffect).isChecked()) {
                        view.setAlpha(0.5f);
                        EqualizerEffect.getHighGainValueText(equalizerEffect).setAlpha(0.5f);
                        EqualizerEffect.getHighGainSeekBar(equalizerEffect).setEnabled(false);
                    } else {
                        view.setAlpha(1.0f);
                        EqualizerEffect.getHighGainValueText(equalizerEffect).setAlpha(1.0f);
                        EqualizerEffect.getHighGainSeekBar(equalizerEffect).setEnabled(true);
                    }
                    EqualizerEffect.getHighCutSeekBar(equalizerEffect).setEnabled(true);
                    EqualizerEffect.getBandFourCheckBox(equalizerEffect).setEnabled(true);
                    secondView.setAlpha(1.0f);
                    EqualizerEffect.getHighCutValueText(equalizerEffect).setAlpha(1.0f);
                    Map cachedStrings2 = EqualizerEffect.getCachedStrings(equalizerEffect);
                    String highCutKey = EqualizerEffect.KEY_FIRST_INT;
                    String highCutValue = Integer.toString(EqualizerEffect.getHighCutSeekBar(equalizerEffect).getValue());
                    cachedStrings2.put(highCutKey, highCutValue);
                    String highGainKey = EqualizerEffect.KEY_FIRST_FLOAT;
                    // A checked band-four checkbox removes KEY_FIRST_FLOAT; otherwise the key is
                    // set from the high gain seek bar.
                    if (EqualizerEffect.getBandFourCheckBox(equalizerEffect).isChecked()) {
                        EqualizerEffect.getCachedStrings(equalizerEffect).remove(highGainKey);
                        return;
                    } else {
                        EqualizerEffect.getCachedStrings(equalizerEffect).put(highGainKey, Integer.toString(EqualizerEffect.getHighGainSeekBar(equalizerEffect).getValue()));
                        return;
                    }
                }
                secondView.setAlpha(0.5f);
                EqualizerEffect.getHighCutValueText(equalizerEffect).setAlpha(0.5f);
                EqualizerEffect.getCachedStrings(equalizerEffect).remove(EqualizerEffect.KEY_FIRST_INT);
                EqualizerEffect.getCachedStrings(equalizerEffect).remove(EqualizerEffect.KEY_FIRST_FLOAT);
                EqualizerEffect.getHighGainSeekBar(equalizerEffect).setEnabled(false);
                EqualizerEffect.getHighCutSeekBar(equalizerEffect).setEnabled(false);
                EqualizerEffect.getBandFourCheckBox(equalizerEffect).setEnabled(false);
                return;
        }
    }
}
