/*
 * Turns a seek bar value into display text and a cached parameter string. The index picks the
 * control: 0 and 1 are frequencies shown with LocalizationManager units, while 2 and any other
 * value are gains. Each case writes the raw decimal string under its own key in the owner's cached
 * map.
 */
package app.settings;

import app.audio.LocalizationManager;

import ui.controls.IntValueListener;

final class SliderListener implements IntValueListener {
    public final int index;
    final EqualizerEffect owner;

    public SliderListener(EqualizerEffect equalizerEffect, int index) {
        this.index = index;
        this.owner = equalizerEffect;
    }

    @Override // ui.controls.IntValueListener
    public final void onValueChanged(int value) {
        int index = this.index;
        EqualizerEffect equalizerEffect = this.owner;
        // The same decimal string is both parsed for display and stored, so the map keeps the
        // unformatted integer, for example "1500".
        String text = Integer.toString(value);
        switch (index) {
            case 0:
                float highCutFrequency = Float.parseFloat(text);
                // At 1000 or more the value is shown in thousands with one decimal, so 1500 gives
                // 1.5 followed by the thousands unit and 800 gives 800 with the base unit.
                if (highCutFrequency >= 1000.0d) {
                    // String.format uses the default locale here, so the decimal separator may be
                    // a comma.
                    EqualizerEffect.getHighCutValueText(equalizerEffect).setText(String.format("%1$.1f " + EqualizerEffect.getTextResolver(equalizerEffect).getString(LocalizationManager.THOUSANDS_UNIT), Float.valueOf(highCutFrequency / 1000.0f)));
                } else {
                    EqualizerEffect.getHighCutValueText(equalizerEffect).setText(String.format("%1$.0f " + EqualizerEffect.getTextResolver(equalizerEffect).getString(LocalizationManager.BASE_UNIT), Float.valueOf(highCutFrequency)));
                }
                EqualizerEffect.getCachedStrings(equalizerEffect).put(EqualizerEffect.KEY_FIRST_INT, text);
                return;
            case 1:
                // Same formatting rule as case 0, with the result stored under KEY_SECOND_INT.
                float lowCutFrequency = Float.parseFloat(text);
                if (lowCutFrequency >= 1000.0d) {
                    EqualizerEffect.getLowCutValueText(equalizerEffect).setText(String.format("%1$.1f " + EqualizerEffect.getTextResolver(equalizerEffect).getString(LocalizationManager.THOUSANDS_UNIT), Float.valueOf(lowCutFrequency / 1000.0f)));
                } else {
                    EqualizerEffect.getLowCutValueText(equalizerEffect).setText(String.format("%1$.0f " + EqualizerEffect.getTextResolver(equalizerEffect).getString(LocalizationManager.BASE_UNIT), Float.valueOf(lowCutFrequency)));
                }
                EqualizerEffect.getCachedStrings(equalizerEffect).put(EqualizerEffect.KEY_SECOND_INT, text);
                return;
            case 2:
                // Gains skip the thousands rule: the int is shown with no decimals, so -6 gives -6
                // followed by the gain unit.
                EqualizerEffect.getHighGainValueText(equalizerEffect).setText(String.format("%1$.0f " + EqualizerEffect.getTextResolver(equalizerEffect).getString(LocalizationManager.GAIN_UNIT), Float.valueOf(value)));
                EqualizerEffect.getCachedStrings(equalizerEffect).put(EqualizerEffect.KEY_FIRST_FLOAT, text);
                return;
            // Any index other than 0, 1 or 2 lands here and updates the low gain text and
            // KEY_SECOND_FLOAT.
            default:
                EqualizerEffect.getLowGainValueText(equalizerEffect).setText(String.format("%1$.0f " + EqualizerEffect.getTextResolver(equalizerEffect).getString(LocalizationManager.GAIN_UNIT), Float.valueOf(value)));
                EqualizerEffect.getCachedStrings(equalizerEffect).put(EqualizerEffect.KEY_SECOND_FLOAT, text);
                return;
        }
    }
}
