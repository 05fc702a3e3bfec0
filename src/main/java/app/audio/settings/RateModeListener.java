/*
 * Handles the rate-mode controls of BitrateSettings and the switch that turns on the nominal
 * bitrate control. Kinds 0 to 3 keep one mode checked by clearing the other three buttons, then
 * ask BitrateSettings to refresh its bitrate options. Any other kind enables or disables Sb3 and
 * its label and updates the nominal bitrate entry to match.
 */
package app.audio.settings;

import android.widget.CompoundButton;

final class RateModeListener implements CompoundButton.OnCheckedChangeListener {

    // Cases 0-3 are the mutually exclusive rate modes; the default case toggles the nominal bitrate control
    public final int kind;
    final BitrateSettings settings;

    public RateModeListener(BitrateSettings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a checked event acts in the mode cases. If the cleared buttons also report through
        // this listener, their unchecked events do nothing, so clearing them cannot trigger more
        // changes. refreshBitrateOptions runs after all three are cleared, so it sees only one
        // mode checked.
        switch (this.kind) {
            case 0:
                if (isChecked) {
                    BitrateSettings.getRbVbrM(settings).setChecked(false);
                    BitrateSettings.getRbAbr(settings).setChecked(false);
                    BitrateSettings.getRbCbr(settings).setChecked(false);
                    BitrateSettings.refreshBitrateOptions(settings);
                }
                break;
            case 1:
                if (isChecked) {
                    BitrateSettings.getRbVbrQ(settings).setChecked(false);
                    BitrateSettings.getRbAbr(settings).setChecked(false);
                    BitrateSettings.getRbCbr(settings).setChecked(false);
                    BitrateSettings.refreshBitrateOptions(settings);
                }
                break;
            case 2:
                if (isChecked) {
                    BitrateSettings.getRbVbrM(settings).setChecked(false);
                    BitrateSettings.getRbVbrQ(settings).setChecked(false);
                    BitrateSettings.getRbCbr(settings).setChecked(false);
                    BitrateSettings.refreshBitrateOptions(settings);
                }
                break;
            case 3:
                if (isChecked) {
                    BitrateSettings.getRbVbrM(settings).setChecked(false);
                    BitrateSettings.getRbVbrQ(settings).setChecked(false);
                    BitrateSettings.getRbAbr(settings).setChecked(false);
                    BitrateSettings.refreshBitrateOptions(settings);
                }
                break;
            // Runs on both checked and unchecked events, unlike the mode cases.
            default:
                BitrateSettings.getSb3(settings).setEnabled(isChecked);
                BitrateSettings.getTvOpt3v(settings).setEnabled(isChecked);
                // When on, the map gets Sb3's current value, for example "192" for 192, and the
                // label returns to full opacity. When off, it gets "-1" instead of a value and the
                // label is drawn at half opacity.
                if (isChecked) {
                    BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_NOMINAL_BITRATE, Integer.toString(BitrateSettings.getSb3(settings).getValue()));
                    BitrateSettings.getTvOpt3v(settings).setAlpha(1.0f);
                } else {
                    BitrateSettings.getViewParams(settings).put(BitrateSettings.KEY_NOMINAL_BITRATE, "-1");
                    BitrateSettings.getTvOpt3v(settings).setAlpha(0.5f);
                }
                break;
        }
    }

}
