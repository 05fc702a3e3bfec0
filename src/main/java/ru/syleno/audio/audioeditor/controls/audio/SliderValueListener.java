/*
 * Bridges slider callbacks to the parametric EQ panels. As an IntValueListener, it formats a
 * slider position into a panel's text field and forwards the raw position to that panel's
 * callback. As a PageSelectionListener, it turns a band panel's qSeekBar value into a frequency
 * label and notifies changeListener. kind picks the panel and field: 1 is a band's gain, 2 a
 * band's Q, and anything else a channel preamp's gain. target must be the panel class the path
 * expects, or the casts throw ClassCastException.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import app.audio.LocalizationManager;

import android.widget.LinearLayout;

import java.util.Map;

import pager.listener.PageSelectionListener;

import ui.controls.IntValueListener;

final class SliderValueListener implements PageSelectionListener, IntValueListener {
    public final int kind;
    final LinearLayout target;

    public SliderValueListener(LinearLayout target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onValueChanged(int pos) {
        String prefix;
        String text;
        ParametricEqBandPanel panel;
        LinearLayout target = this.target;
        int index = this.kind;
        switch(index) {
            case 1:{
                prefix = "";
                if(pos > 0) {
                    prefix = "+";
                }
                // Gain positions are tenths: 25 shows "+2.5", −7 shows "-0.7" and 0 shows "0.0",
                // followed by a space and the unit. String.format uses the default locale, so the
                // decimal separator follows it.
                text = new StringBuilder().append(prefix).append(String.format("%.1f", pos/10f)).toString();
                panel = (ParametricEqBandPanel)target;
                text = new StringBuilder().append(text).append(" ").append(ParametricEqBandPanel.getGainUnit(panel)).toString();
                panel.gainValue.setText(text);
                IntValueListener listener = panel.gainCallback;
                if(listener != null) {
                    listener.onValueChanged(pos);
                }
                break;
            }
            case 2:{
                panel = (ParametricEqBandPanel)target;
                // The text comes from positionToFrequency with two decimals, while qCallback still
                // receives the raw position.
                text = String.format("%.2f", ParametricEqBandPanel.positionToFrequency(panel, pos));
                panel.qValue.setText(text);
                IntValueListener listener = panel.qCallback;
                if(listener != null) {
                    listener.onValueChanged(pos);
                }
                break;
            }
            default:{
                prefix = "";
                if(pos > 0) {
                    prefix = "+";
                }
                text = new StringBuilder().append(prefix).append(String.format("%.1f", pos/10f)).toString();
                ParametricEqChannelPreampPanel panel1 = (ParametricEqChannelPreampPanel)target;
                // Same format as kind 1, but the unit is read from the preamp panel's gainUnit
                // field.
                text = new StringBuilder().append(text).append(" ").append(panel1.gainUnit).toString();
                panel1.gainValue.setText(text);
                IntValueListener listener = panel1.gainCallback;
                if(listener != null) {
                    listener.onValueChanged(pos);
                }
            }
        }
    }

    @Override
    public final void onPageSelected(int pos) {
        ParametricEqBandPanel panel = (ParametricEqBandPanel)this.target;
        // The pos argument is not used; the position is read back from qSeekBar.
        double step = panel.qSeekBar.getMax() - panel.qSeekBar.getMin();
        double value = panel.qSeekBar.getValue();

        // exponential mapping of the slider position onto 20 Hz .. 22050 Hz
        double value2 = 20*Math.pow(Math.pow(22050d/20,  1/step), value);
        // The result is 20·1102.5^(value/step). Value 0 gives 20 Hz and a value equal to step
        // gives 22050 Hz; with step 100, value 50 gives about 664 Hz. The double is narrowed to
        // float for storage, but the label formats the double.
        panel.frequency = (float)value2;
        // The label defaults to the "freq" entry of the map stored under
        // LocalizationManager.localizeKey, and the panel's localizer label replaces it when a
        // localizer is set.
        String label = ((String)((Map)panel.getDefaultLocalizedStrings().get(LocalizationManager.localizeKey)).get("freq"));
        if (ParametricEqBandPanel.getLocalizer(panel) != null)
            label = ParametricEqBandPanel.getLocalizer(panel).getMessageLabel(panel, "freq");

        panel.frequencyLabel.setText(new StringBuilder().append(label).append(" ").append(panel.formatFrequency(value2)).toString());
        IntValueListener changeListener = panel.changeListener;
        if (changeListener != null)
            changeListener.onValueChanged(panel.qSeekBar.getValue());
    }
}
