/*
 * Turns an integer control's new value into text, hands it with a localized suffix to one of the
 * BitrateSettings labels, and stores it in the settings' view parameter map under a bitrate key.
 * The constructor's kind picks both the label and the key, so one class serves several controls.
 */
package app.audio.settings;

import app.audio.LocalizationManager;
import app.help.FormatUtils;
import ui.controls.IntValueListener;

final class BitrateValueListener implements IntValueListener {

    // Selects which bitrate control this listener updates
    public final int kind;
    final BitrateSettings settings;
    /**
     * Source of the localized text placed after the number on the label.
     */
    final LocalizationManager localization;

    public BitrateValueListener(BitrateSettings settings, LocalizationManager localization, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.localization = localization;
    }

    @Override
    public final void onValueChanged(int i) {
        // Each case first turns the value into text and passes a builder holding it plus a space,
        // the defaultKeyT entry and the label to FormatUtils.appendLocalizedText. It then writes
        // the same digits to the map. For example, 128 is stored as "128" and the builder starts
        // as "128 ".
        switch (this.kind) {
            // Kinds 0 and 1 run identical steps: label TvOpt1v, key KEY_NOMINAL_BITRATE.
            case 0: {
                String valueString = Integer.toString(i);
                FormatUtils.appendLocalizedText(localization, LocalizationManager.defaultKeyT, new StringBuilder().append(valueString).append(" "), BitrateSettings.getTvOpt1v(settings));
                BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_NOMINAL_BITRATE, valueString);
                break;
            }
            case 1: {
                String valueString = Integer.toString(i);
                FormatUtils.appendLocalizedText(localization, LocalizationManager.defaultKeyT, new StringBuilder().append(valueString).append(" "), BitrateSettings.getTvOpt1v(settings));
                BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_NOMINAL_BITRATE, valueString);
                break;
            }
            // Updates the same TvOpt1v label as kinds 0 and 1 but stores under KEY_LOWER_BITRATE.
            case 2: {
                String valueString = Integer.toString(i);
                FormatUtils.appendLocalizedText(localization, LocalizationManager.defaultKeyT, new StringBuilder().append(valueString).append(" "), BitrateSettings.getTvOpt1v(settings));
                BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_LOWER_BITRATE, valueString);
                break;
            }
            // The only case that updates TvOpt2v; it stores under KEY_UPPER_BITRATE.
            case 3: {
                String valueString = Integer.toString(i);
                FormatUtils.appendLocalizedText(localization, LocalizationManager.defaultKeyT, new StringBuilder().append(valueString).append(" "), BitrateSettings.getTvOpt2v(settings));
                BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_UPPER_BITRATE, valueString);
                break;
            }
            // Any kind above 3, or below 0, updates TvOpt3v and stores under KEY_NOMINAL_BITRATE,
            // the same key the default branch of RateModeListener fills from Sb3.
            default: {
                String valueString = Integer.toString(i);
                FormatUtils.appendLocalizedText(localization, LocalizationManager.defaultKeyT, new StringBuilder().append(valueString).append(" "), BitrateSettings.getTvOpt3v(settings));
                BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_NOMINAL_BITRATE, valueString);
                break;
            }
        }
    }

}
