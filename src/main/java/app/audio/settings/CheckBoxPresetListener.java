/*
 * Sets the Opus encoder's stereo mode from one of its radio buttons. Type 0 and type 1 pick the
 * first two values, and any other type picks the third. Only the checked event writes, so a button
 * being unchecked leaves the map as it is.
 */
package app.audio.settings;

import android.widget.CompoundButton;

final class CheckBoxPresetListener implements android.widget.CompoundButton.OnCheckedChangeListener
{
    public final int type;
    final OpusEncoder encoder;

    public CheckBoxPresetListener(OpusEncoder ref, int i)
    {
        this.type = i;
        this.encoder = ref;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        int i = this.type;
        OpusEncoder encoder = this.encoder;
        switch (i)
        {
        default:
            if (flag)
                OpusEncoder.getParamsMap(encoder).put(OpusEncoder.stereoModeKey, OpusEncoder.stereoModeValue2);
            break;

        case 1: // '\001'
            if (flag)
                OpusEncoder.getParamsMap(encoder).put(OpusEncoder.stereoModeKey, OpusEncoder.stereoModeValue1);
            break;

        case 0: // '\0'
            if (flag)
                OpusEncoder.getParamsMap(encoder).put(OpusEncoder.stereoModeKey, OpusEncoder.stereoModeValue0);
            break;
        }
    }
}
