/*
 * Reacts to the MP3 panel's sliders, where type picks which one: 0 is lowpass, 1 highpass, 2
 * bitrate, 3 sample rate, and any other type the encoder quality. Each case refreshes the matching
 * label where there is one. It then writes the value as a string into the panel's current params,
 * which CheckBoxListener also edits.
 */
package app.audio.settings;

import app.audio.LocalizationManager;
import app.help.FormatUtils;

import android.widget.TextView;

import java.util.HashMap;

import ui.controls.IntValueListener;

final class SliderLabelListener implements IntValueListener
{
    public final int type;
    final Mp3EncoderPanel panel;

    public SliderLabelListener(Mp3EncoderPanel ref, int i)
    {
        this.type = i;
        this.panel = ref;
    }

    @Override
    public final void onValueChanged(int i)
    {
        int i1 = this.type;
        Mp3EncoderPanel panel = this.panel;
        switch (i1) 
        {
        // Quality slider: there is no label, so only the param is updated.
        default:
            ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_ENCODER_QUALITY, Integer.toString(i));
            break;

        // Here the slider value is an index into the panel's sample-rate table. The label shows
        // the rate divided by 1000, and the param stores the rate itself, not the index.
        case 3: // '\003'
            String s = String.format("", new Object[] {
                Float.valueOf((float)Mp3EncoderPanel.getSampleRates(panel)[i] / 1000F)
            });
            TextView textview = Mp3EncoderPanel.getSampleRateValueLabel(panel);
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(s);
            stringbuilder.append("");
            textview.setText(stringbuilder.toString());
            ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_SAMPLE_RATE, Integer.toString(Mp3EncoderPanel.getSampleRates(panel)[i]));
            break;

        // The mode code comes from the radio buttons. ABR wins over VBR, so VBR and ABR both
        // checked gives 2, and with neither checked the code is 0.
        case 2: // '\002'
            Mp3EncoderPanel.getCbrRadio(panel).isChecked();
            boolean flag = Mp3EncoderPanel.getVbrRadio(panel).isChecked();
            // bitrate mode: 0 = CBR, 1 = VBR, 2 = ABR
            int j = flag ? 1 : 0;
            boolean flag1 = Mp3EncoderPanel.getAbrRadio(panel).isChecked();
            int k = j;
            if (flag1)
                k = 2;
            Mp3EncoderPanel.applySeekValue(panel, i, k, Mp3EncoderPanel.getBitrateValueLabel(panel), Mp3EncoderPanel.getVbrQualityValueLabel(panel));
            break;

        // Below 1000, the raw value is shown under one localized key. From 1000 up, the value is
        // divided by 1000 (16000 becomes 16.0) and shown under another key. The param always holds
        // the raw value, for example "16000".
        case 1: // '\001'
            if (i < 1000) {
                TextView textview1 = Mp3EncoderPanel.getHighpassLabel(panel);
                StringBuilder stringbuilder1 = new StringBuilder();
                stringbuilder1.append(Integer.toString(i));
                stringbuilder1.append(" ");
                FormatUtils.setLocalizedText(Mp3EncoderPanel.getLocalizer(panel), LocalizationManager.defaultKeyR, stringbuilder1, textview1);
            } else
            if (i >= 1000) {
                TextView textview2 = Mp3EncoderPanel.getHighpassLabel(panel);
                StringBuilder stringbuilder2 = new StringBuilder();
                stringbuilder2.append(String.format("", new Object[] {
                    Float.valueOf((float)i / 1000F)
                }));
                stringbuilder2.append(" ");
                FormatUtils.setLocalizedText(Mp3EncoderPanel.getLocalizer(panel), LocalizationManager.defaultKeyS, stringbuilder2, textview2);
            }
            ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_HIGHPASS, Integer.toString(i));
            break;

        // Same display split as the highpass case, applied to the lowpass label and param.
        case 0: // '\0'
            if (i < 1000) {
                TextView textview3 = Mp3EncoderPanel.getLowpassLabel(panel);
                StringBuilder stringbuilder3 = new StringBuilder();
                stringbuilder3.append(Integer.toString(i));
                stringbuilder3.append(" ");
                FormatUtils.setLocalizedText(Mp3EncoderPanel.getLocalizer(panel), LocalizationManager.defaultKeyR, stringbuilder3, textview3);
            } else
            if (i >= 1000) {
                TextView textview4 = Mp3EncoderPanel.getLowpassLabel(panel);
                StringBuilder stringbuilder4 = new StringBuilder();
                stringbuilder4.append(String.format("", new Object[] {
                    Float.valueOf((float)i / 1000F)
                }));
                stringbuilder4.append(" ");
                FormatUtils.setLocalizedText(Mp3EncoderPanel.getLocalizer(panel), LocalizationManager.defaultKeyS, stringbuilder4, textview4);
            }
            ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_LOWPASS, Integer.toString(i));
            break;
        }
    }
}
