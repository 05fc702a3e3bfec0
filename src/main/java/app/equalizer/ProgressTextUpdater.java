/*
 * Writes a slider value into a bound TextView for an EqualizerScreen, using the kind fixed at
 * construction to pick one of the screen's preset or band keys. FormatUtils.formatFor derives a
 * format from the value, the screen's parameters map and that key. setFormattedText then gets the
 * value, that format, the "%" string and the label. The parameters map is read again on every
 * change, so edits to it show at the next value. Kinds 0 to 28 each have their own case.
 */
package app.equalizer;

import android.widget.TextView;

import app.help.FormatUtils;
import ui.controls.IntValueListener;

final class ProgressTextUpdater implements IntValueListener {

    public final int kind;
    final EqualizerScreen owner;
    final TextView label;

    public ProgressTextUpdater(EqualizerScreen owner, TextView label, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final void onValueChanged(int param) {
        // Case order does not matter in a Java switch: the default placed between 19 and 18 runs
        // only for a kind below 0 or above 28, such as -1 or 29.
        switch (kind) {
            // Kinds 28 and 23 both use PRESET_SUFFIX_THREE_ALT, and no case below 23 uses that
            // key.
            case 28:
                // With kind 28 and a value of 40, formatFor is called as (40, parameters,
                // PRESET_SUFFIX_THREE_ALT), and its result shapes the text put into the label.
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE_ALT), "%", label);
                break;
            case 27:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_C), "%", label);
                break;
            case 26:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_B), "%", label);
                break;
            case 25:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_A), "%", label);
                break;
            // Kinds 24 to 27 repeat the keys of kinds 12 to 15, so kind 26 and kind 14 both format
            // with BAND_KEY_B.
            case 24:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            case 23:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE_ALT), "%", label);
                break;
            // Kinds 17 to 22 repeat kinds 6 to 11 in the same order: ZERO, ONE, FIVE, SIX, THREE,
            // FOUR. Kind 19 therefore matches kind 8.
            case 22:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FOUR), "%", label);
                break;
            case 21:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE), "%", label);
                break;
            case 20:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_SIX), "%", label);
                break;
            case 19:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FIVE), "%", label);
                break;
            // Unmatched kinds format with PRESET_SUFFIX_TWO, the same key as kinds 12, 16 and 24.
            default:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            case 18:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            case 17:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
            case 16:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            case 15:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_C), "%", label);
                break;
            // BAND_KEY_B appears only at kinds 14 and 26, and no kind from 0 to 12 uses it.
            case 14:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_B), "%", label);
                break;
            case 13:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_A), "%", label);
                break;
            case 12:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            case 11:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FOUR), "%", label);
                break;
            case 10:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE), "%", label);
                break;
            case 9:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_SIX), "%", label);
                break;
            case 8:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FIVE), "%", label);
                break;
            case 7:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            case 6:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
            case 5:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_C), "%", label);
                break;
            case 4:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_A), "%", label);
                break;
            // Kinds 0 to 3 run ZERO, ONE, THREE, FOUR; FIVE and SIX first appear at kinds 8 and 9.
            case 3:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FOUR), "%", label);
                break;
            case 2:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE), "%", label);
                break;
            case 1:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            case 0:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
        }
        return;
    }
}
