/*
 * Handles every check box and radio button of the MP3 settings panel, and type chooses which
 * control an instance serves. The radio cases act only on the checked event, so the event for the
 * sibling being unchecked changes nothing. They either write a stereo mode into the panel's
 * current params or re-range the shared bitrate slider for the chosen mode. The two filter boxes
 * enable or disable their slider and label, and add or drop the matching param.
 */
package app.audio.settings;

import android.widget.CompoundButton;

import java.util.HashMap;

final class CheckBoxListener implements android.widget.CompoundButton.OnCheckedChangeListener
{
    public final int type;
    final Mp3EncoderPanel panel;

    public CheckBoxListener(Mp3EncoderPanel ref, int i)
    {
        this.type = i;
        this.panel = ref;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        int i = this.type;
        Mp3EncoderPanel panel = this.panel;
        // bitrate mode passed to applySeekValue: 0 = CBR, 1 = VBR, 2 = ABR
        switch (i) 
        {
        // Any type other than 0 to 6 selects joint stereo.
        default:
            if (flag)
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_STEREO_MODE, Mp3EncoderPanel.STEREO_MODE_JOINT);
            break;

        case 6: // '\006'
            if (flag)
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_STEREO_MODE, Mp3EncoderPanel.STEREO_MODE_STEREO);
            break;

        case 5: // '\005'
            if (flag)
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_STEREO_MODE, Mp3EncoderPanel.STEREO_MODE_MONO);
            break;

        // ABR: the slider is a direct bitrate from 8 to 320. The value is clamped into the new
        // range before applySeekValue reads it, so a VBR value of 5 becomes 8.
        case 4: // '\004'
            if (flag)
            {
                Mp3EncoderPanel.getBitrateSeek(panel).setMin(8);
                Mp3EncoderPanel.getBitrateSeek(panel).setMax(320);
                // Only one of the two clamps can fire, because the minimum set above never exceeds
                // the maximum.
                if (Mp3EncoderPanel.getBitrateSeek(panel).getValue() < Mp3EncoderPanel.getBitrateSeek(panel).getMin())
                    Mp3EncoderPanel.getBitrateSeek(panel).setValue(Mp3EncoderPanel.getBitrateSeek(panel).getMin());
                if (Mp3EncoderPanel.getBitrateSeek(panel).getValue() > Mp3EncoderPanel.getBitrateSeek(panel).getMax())
                    Mp3EncoderPanel.getBitrateSeek(panel).setValue(Mp3EncoderPanel.getBitrateSeek(panel).getMax());
                Mp3EncoderPanel.applySeekValue(panel, Mp3EncoderPanel.getBitrateSeek(panel).getValue(), 2, Mp3EncoderPanel.getBitrateValueLabel(panel), Mp3EncoderPanel.getVbrQualityValueLabel(panel));
            }
            break;

        // VBR: the slider is a quality step from 0 to 9. Switching from ABR at 128 clamps it to 9.
        case 3: // '\003'
            if (flag)
            {
                Mp3EncoderPanel.getBitrateSeek(panel).setMin(0);
                Mp3EncoderPanel.getBitrateSeek(panel).setMax(9);
                if (Mp3EncoderPanel.getBitrateSeek(panel).getValue() < Mp3EncoderPanel.getBitrateSeek(panel).getMin())
                    Mp3EncoderPanel.getBitrateSeek(panel).setValue(Mp3EncoderPanel.getBitrateSeek(panel).getMin());
                if (Mp3EncoderPanel.getBitrateSeek(panel).getValue() > Mp3EncoderPanel.getBitrateSeek(panel).getMax())
                    Mp3EncoderPanel.getBitrateSeek(panel).setValue(Mp3EncoderPanel.getBitrateSeek(panel).getMax());
                Mp3EncoderPanel.applySeekValue(panel, Mp3EncoderPanel.getBitrateSeek(panel).getValue(), 1, Mp3EncoderPanel.getBitrateValueLabel(panel), Mp3EncoderPanel.getVbrQualityValueLabel(panel));
            }
            break;

        // CBR: the slider is an index into the panel's bitrate table, so its top is the length
        // minus one. A 12-entry table gives 0 to 11.
        case 2: // '\002'
            if (flag)
            {
                Mp3EncoderPanel.getBitrateSeek(panel).setMin(0);
                Mp3EncoderPanel.getBitrateSeek(panel).setMax(Mp3EncoderPanel.getBitrates(panel).length - 1);
                if (Mp3EncoderPanel.getBitrateSeek(panel).getValue() < Mp3EncoderPanel.getBitrateSeek(panel).getMin())
                    Mp3EncoderPanel.getBitrateSeek(panel).setValue(Mp3EncoderPanel.getBitrateSeek(panel).getMin());
                if (Mp3EncoderPanel.getBitrateSeek(panel).getValue() > Mp3EncoderPanel.getBitrateSeek(panel).getMax())
                    Mp3EncoderPanel.getBitrateSeek(panel).setValue(Mp3EncoderPanel.getBitrateSeek(panel).getMax());
                Mp3EncoderPanel.applySeekValue(panel, Mp3EncoderPanel.getBitrateSeek(panel).getValue(), 0, Mp3EncoderPanel.getBitrateValueLabel(panel), Mp3EncoderPanel.getVbrQualityValueLabel(panel));
            }
            break;

        // Highpass box: the stored value is the slider's current setting. Unchecking removes the
        // key entirely, so an absent key means the filter is off.
        case 1: // '\001'
            Mp3EncoderPanel.getHighpassSeek(panel).setEnabled(flag);
            Mp3EncoderPanel.getHighpassLabel(panel).setEnabled(flag);
            if (flag)
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_HIGHPASS, Integer.toString(Mp3EncoderPanel.getHighpassSeek(panel).getValue()));
            else
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).remove(Mp3EncoderPanel.KEY_HIGHPASS);
            break;

        // Lowpass box, following the same rule as the highpass case.
        case 0: // '\0'
            Mp3EncoderPanel.getLowpassSeek(panel).setEnabled(flag);
            Mp3EncoderPanel.getLowpassLabel(panel).setEnabled(flag);
            if (flag)
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).put(Mp3EncoderPanel.KEY_LOWPASS, Integer.toString(Mp3EncoderPanel.getLowpassSeek(panel).getValue()));
            else
                ((HashMap)Mp3EncoderPanel.getCurrentParams(panel)).remove(Mp3EncoderPanel.KEY_LOWPASS);
            break;
        }
    }
}
