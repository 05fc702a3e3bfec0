/*
 * Shared slider and item listener for two encoder panels, where type picks the target. Type 0
 * updates the FLAC compression label and param, and any other type updates the BitrateSettings
 * quality. put2 stores the chosen item as the BitDepthSettings sample rate. Each path casts
 * encoder to the class it expects.
 */
package app.audio.settings;

import android.widget.TextView;

import app.selector.ItemSink;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ui.controls.IntValueListener;

final class SeekBarListener implements IntValueListener, ItemSink
{
    public final int type;
    final AudioEncoder encoder;

    public SeekBarListener(AudioEncoder ref, int i)
    {
        this.type = i;
        this.encoder = ref;
    }

    @Override
    public final void onValueChanged(int i)
    {
        int i1 = this.type;
        AudioEncoder audioencoder = this.encoder;
        switch (i1)
        {
        default:
            // The slider works in tenths. Locale.US keeps a dot as the separator, so 45 is shown
            // and stored as "4.5".
            String s = String.format(Locale.US, "%.1f", new Object[] {
                Float.valueOf((float)i / 10F)
            });
            BitrateSettings.getTvOpt1v((BitrateSettings)audioencoder).setText(s);
            BitrateSettings.getViewParams((BitrateSettings)audioencoder).put(BitrateSettings.KEY_QUALITY, s);
            return;

        case 0: // '\0'
            String s1 = Integer.toString(i);
            TextView textview = FlacEncoder.getValueLabel((FlacEncoder)audioencoder);
            textview.setText(s1);
            Map map = FlacEncoder.getCurrentParams((FlacEncoder)audioencoder);
            String s2 = FlacEncoder.KEY_COMPRESSION_LEVEL;
            ((HashMap)map).put(s2, s1);
            return;
        }
    }

    @Override
    public final void put2(Object obj, String s)
    {
        ((HashMap)BitDepthSettings.viewParamsOf((BitDepthSettings)encoder)).put(BitDepthSettings.sampleRateKey, (String)obj);
    }
}
