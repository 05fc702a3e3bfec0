/*
 * Copies one band panel's current values into the equalizer module's parameter map and hands that
 * map back to the module to redraw the curves. storeBand is shared with the preamp and shelf
 * listener, which passes rows 0 and 5. onValueChanged ignores both the incoming value and kind,
 * and stores the whole band each time.
 */
package app.equalizer2;

import ru.syleno.audio.audioeditor.controls.audio.ParametricEqBandPanel;

import ui.controls.IntValueListener;

import java.util.Locale;
import java.util.Map;

/**
 * Listener of the bands 1 to 4: kind 0 gain, 1 q, 2 frequency. The band panel's values are
 * stored in the module's parameters and the curves are redrawn.
 */
final class BandListener implements IntValueListener {
    public final int band;
    public final int kind;
    final ParametricEqModule owner;

    /**
     * Rows are indexed by band number, 0 to 5, and each row is ordered frequency, gain, q. A band
     * outside that range throws ArrayIndexOutOfBoundsException.
     */
    private static final String[][] KEYS = {
            {ParametricEqModule.BAND0_FREQ_KEY, ParametricEqModule.BAND0_GAIN_KEY, ParametricEqModule.BAND0_Q_KEY},
            {ParametricEqModule.BAND1_FREQ_KEY, ParametricEqModule.BAND1_GAIN_KEY, ParametricEqModule.BAND1_Q_KEY},
            {ParametricEqModule.BAND2_FREQ_KEY, ParametricEqModule.BAND2_GAIN_KEY, ParametricEqModule.BAND2_Q_KEY},
            {ParametricEqModule.BAND3_FREQ_KEY, ParametricEqModule.BAND3_GAIN_KEY, ParametricEqModule.BAND3_Q_KEY},
            {ParametricEqModule.BAND4_FREQ_KEY, ParametricEqModule.BAND4_GAIN_KEY, ParametricEqModule.BAND4_Q_KEY},
            {ParametricEqModule.BAND5_FREQ_KEY, ParametricEqModule.BAND5_GAIN_KEY, ParametricEqModule.BAND5_Q_KEY}};

    BandListener(ParametricEqModule owner, int band, int kind) {
        this.owner = owner;
        this.band = band;
        this.kind = kind;
    }

    /**
     * Stores frequency, gain and q of the band's panel in the module's parameters.
     */
    static void storeBand(ParametricEqModule owner, int band) {
        ParametricEqBandPanel panel = ParametricEqModule.getBandPanels(owner)[band];
        Map params = ParametricEqModule.getCurrentParams(owner);
        // Locale.US keeps the decimal point a '.' whatever the device locale, so a 1000 Hz
        // frequency is stored as "1000.0".
        params.put(KEYS[band][0], String.format(Locale.US, "%.1f", panel.frequency));
        params.put(KEYS[band][1], String.format(Locale.US, "%.1f", panel.getGain()));
        params.put(KEYS[band][2], String.format(Locale.US, "%.2f", panel.getFrequency()));
    }

    @Override
    public final void onValueChanged(int value) {
        // The map must be updated before setParams runs, because setParams is given that same map
        // and redraws from its values.
        storeBand(owner, band);
        owner.setParams(ParametricEqModule.getCurrentParams(owner));
    }
}
