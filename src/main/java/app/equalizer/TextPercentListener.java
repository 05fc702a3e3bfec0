/*
 * Writes a slider value into a bound TextView for an EqualizerScreen, choosing a preset or band
 * key by the kind fixed at construction. The value, the screen's parameters map and the key go to
 * FormatUtils.formatFor. Its result, the value, the "%" string and the label then go to
 * setFormattedText. The mapping from kind to key differs from ProgressTextUpdater's, so the two
 * classes are not interchangeable for the same kind: kind 4 uses PRESET_SUFFIX_SIX here but
 * BAND_KEY_A there.
 */
package app.equalizer;

import android.widget.TextView;

import app.help.FormatUtils;
import ui.controls.IntValueListener;

final class TextPercentListener implements IntValueListener {

    public final int kind;
    final EqualizerScreen owner;
    final TextView label;

    public TextPercentListener(EqualizerScreen owner, TextView label, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final void onValueChanged(int param) {
        // The default sits last and catches any kind below 0 or above 28, formatting with
        // BAND_KEY_A rather than the PRESET_SUFFIX_TWO that ProgressTextUpdater falls back to.
        switch (kind) {
            // PRESET_SUFFIX_THREE_ALT appears at kinds 19, 25 and 28, so a value of 60 with kind
            // 25 formats against that key.
            case 28:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE_ALT), "%", label);
                break;
            case 27:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            case 26:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            case 25:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE_ALT), "%", label);
                break;
            // Kinds 20 to 24 run TWO, BAND_KEY_A, ZERO, BAND_KEY_B, BAND_KEY_C. Here kind 22
            // breaks the band run that kinds 8 to 10 show in order.
            case 24:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_C), "%", label);
                break;
            case 23:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_B), "%", label);
                break;
            case 22:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
            case 21:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_A), "%", label);
                break;
            case 20:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            // Kind 19 sits where kind 7 would in the repeat below but uses THREE_ALT, while kind 7
            // uses PRESET_SUFFIX_TWO.
            case 19:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE_ALT), "%", label);
                break;
            // Kinds 13 to 18 repeat kinds 1 to 6 key for key (ZERO, ONE, FIVE, SIX, THREE, FOUR),
            // so kind 15 and kind 3 both use FIVE.
            case 18:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FOUR), "%", label);
                break;
            case 17:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE), "%", label);
                break;
            case 16:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_SIX), "%", label);
                break;
            case 15:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FIVE), "%", label);
                break;
            case 14:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            case 13:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
            case 12:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            // Kinds 2, 11, 14 and 27 all use PRESET_SUFFIX_ONE.
            case 11:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            // Kinds 8, 9 and 10 take band keys A, B and C in order.
            case 10:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_C), "%", label);
                break;
            case 9:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_B), "%", label);
                break;
            case 8:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_A), "%", label);
                break;
            case 7:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_TWO), "%", label);
                break;
            case 6:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FOUR), "%", label);
                break;
            case 5:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_THREE), "%", label);
                break;
            case 4:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_SIX), "%", label);
                break;
            case 3:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_FIVE), "%", label);
                break;
            case 2:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ONE), "%", label);
                break;
            case 1:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
            // Kinds 0 and 1 both use PRESET_SUFFIX_ZERO, as do kinds 13 and 22.
            case 0:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.PRESET_SUFFIX_ZERO), "%", label);
                break;
            default:
                FormatUtils.setFormattedText(param, FormatUtils.formatFor(param, owner.parameters, EqualizerScreen.BAND_KEY_A), "%", label);
                break;
        }
        return;
    }
}
