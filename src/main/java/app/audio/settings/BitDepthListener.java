/*
 * Records the chosen sample bit depth as a string under BitDepthSettings.bitDepthKey in the
 * settings' view parameter map whenever the check control it is attached to becomes checked, with
 * kind fixing which value that control stands for.
 */
package app.audio.settings;

import android.widget.CompoundButton;

final class BitDepthListener implements CompoundButton.OnCheckedChangeListener {

    // Selects which bit depth value is stored when checked
    public final int kind;
    final BitDepthSettings settings;

    public BitDepthListener(BitDepthSettings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Kind 0 writes "8", 1 writes "16", 2 writes "24", and any other kind, negatives included,
        // writes "32". An unchecked event writes nothing, so the key keeps whatever the last
        // checked control stored.
        switch (this.kind) {
            case 0:
                if (isChecked) {
                    BitDepthSettings.viewParamsOf(settings).put(BitDepthSettings.bitDepthKey, "8");
                    return;
                }
                return;
            case 1:
                if (isChecked) {
                    BitDepthSettings.viewParamsOf(settings).put(BitDepthSettings.bitDepthKey, "16");
                    return;
                }
                return;
            case 2:
                if (isChecked) {
                    BitDepthSettings.viewParamsOf(settings).put(BitDepthSettings.bitDepthKey, "24");
                    return;
                }
                return;
            default:
                if (isChecked) {
                    BitDepthSettings.viewParamsOf(settings).put(BitDepthSettings.bitDepthKey, "32");
                    return;
                }
                return;
        }
    }

}
