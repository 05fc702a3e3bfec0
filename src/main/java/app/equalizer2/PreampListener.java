package app.equalizer2;

import app.selector.ItemSink;

import ru.syleno.audio.audioeditor.controls.audio.ParametricEqBandPanel;
import ui.controls.IntValueListener;

import java.util.Map;

/**
 * Listener of the preamp panel and of the two shelf bands. kind 1 is the preamp gain (slider
 * position in tenths of dB), 2 the channel chosen in the list, 3/4/5 the low shelf's gain, q and
 * frequency, 6/7/0 the high shelf's gain, q and frequency. The value is stored in the module's
 * parameters and the curves are redrawn.
 */
final class PreampListener implements IntValueListener, ItemSink {
    public final int kind;
    final ParametricEqModule owner;

    PreampListener(int kind, ParametricEqModule owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int value) {
        Map params = ParametricEqModule.getCurrentParams(owner);
        switch (kind) {
            case 1:
                params.put(ParametricEqModule.PREAMP_GAIN_KEY, Float.toString(value / 10.0f));
                break;
            case 3:
            case 4:
            case 5:
                BandListener.storeBand(owner, 0);
                break;
            default:
                BandListener.storeBand(owner, 5);
                break;
        }
        owner.setParams(params);
    }

    @Override
    public final void put2(Object value, String label) {
        Map params = ParametricEqModule.getCurrentParams(owner);
        params.put(ParametricEqModule.CHANNEL_KEY, label);
        owner.setParams(params);
    }
}
