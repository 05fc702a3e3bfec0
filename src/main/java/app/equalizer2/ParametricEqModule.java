/*
 * Implements a six-band spectral equalizer: a low-shelf band, four peak bands and a high-shelf
 * band. Each band is turned into a per-bin gain curve, the six curves are summed, and the sum goes
 * with a preamp gain to a SpectralEffect that processes the audio buffer. Parameters live in
 * string-valued maps keyed by the static constants; setParams parses them into the band and preamp
 * panels and redraws the curve view, while apply parses them again for processing. setupViews
 * builds the views and wires the PreampListener and BandListener instances, which reach back into
 * the module through the package-level static accessors. apply and stop share the effect, state
 * and progress fields, which callers poll during a run.
 */
package app.equalizer2;

import app.audio.ConfigurableModule;
import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio.effect.SpectralEffect;
import app.audio2.AudioBuffer;
import app.help.ResultCallback;


import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import processing.ProcessState;
import strings.StringDecoder;

import ru.syleno.audio.audioeditor.controls.audio.ParametricEqBandPanel;
import ru.syleno.audio.audioeditor.controls.audio.ParametricEqChannelPreampPanel;
import ru.syleno.audio.audioeditor.controls.audio.ParametricEqView;
import ru.syleno.audio.audioeditor.R;

/**
 * One instance owns the inflated panels, the last accepted parameter map and the running effect,
 * so it serves as both editor and processor for one equalizer setting.
 */
public final class ParametricEqModule implements EffectWorker, LocalizedModule, ConfigurableModule, ResultCallback {
    /**
     * Keys used in currentParams, in every preset map and in apply. Each band has a frequency, a Q
     * and a gain key. apply treats band 0 as the low shelf and band 5 as the high shelf.
     */
    public static final String PREAMP_GAIN_KEY = StringDecoder.ds(new byte[]{});
    public static final String CHANNEL_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND0_FREQ_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND1_FREQ_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND2_FREQ_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND3_FREQ_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND4_FREQ_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND5_FREQ_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND0_Q_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND1_Q_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND2_Q_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND3_Q_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND4_Q_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND5_Q_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND0_GAIN_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND1_GAIN_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND2_GAIN_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND3_GAIN_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND4_GAIN_KEY = StringDecoder.ds(new byte[]{});
    public static final String BAND5_GAIN_KEY = StringDecoder.ds(new byte[]{});
    /**
     * Localization keys. setupViews, getName and getDescription resolve them through
     * LocalizationManager, and getDefaultLocalizedStrings supplies their default texts.
     */
    public static final String BAND_LABEL_KEY = StringDecoder.ds(new byte[]{});
    public static final String FIRST_BAND_LABEL_KEY = StringDecoder.ds(new byte[]{});
    public static final String LAST_BAND_LABEL_KEY = StringDecoder.ds(new byte[]{});
    public static final String TITLE_KEY = StringDecoder.ds(new byte[]{});
    /**
     * Resolved through getFooterLabel to name the five preset maps in getParams. PRESET_NAME_1
     * also supplies the module description.
     */
    public static final String PRESET_NAME_1 = StringDecoder.ds(new byte[]{});
    public static final String PRESET_NAME_2 = StringDecoder.ds(new byte[]{});
    public static final String PRESET_NAME_3 = StringDecoder.ds(new byte[]{});
    public static final String PRESET_NAME_4 = StringDecoder.ds(new byte[]{});
    public static final String PRESET_NAME_5 = StringDecoder.ds(new byte[]{});
    /**
     * Null until the first apply. Each apply replaces it with a new instance, and stop forwards to
     * whichever instance is current.
     */
    private SpectralEffect effect;
    private WorkspaceManager host;
    private LocalizationManager localizer;
    private LinearLayout rootLayout;
    private ParametricEqChannelPreampPanel preampPanel;
    private ParametricEqBandPanel[] bandPanels;
    private ParametricEqView curveView;
    /**
     * The map most recently accepted by setParams. setParams replaces it with a clone, so the
     * caller's map is never held directly.
     */
    private Map currentParams;
    /**
     * Built on the first getParams call and cached from then on.
     */
    private HashMap presetParams;
    /**
     * Built on the first getChannelIndex call. It maps a name to an int array indexed by a count
     * minus one.
     */
    private HashMap bandGainsByChannel;
    private HashMap localizedStrings;
    /**
     * A one-element array handed to SpectralEffect.process, so progress is shared by reference.
     * getProgress reads element 0, and apply writes 0 at the start and 100 at the end.
     */
    private int[] progressHolder = new int[1];
    private ProcessState state = ProcessState.NOT_STARTED;
    /**
     * Frame size handed to process. With 8192 the spectrum has 8192 / 2 + 1 = 4097 bins.
     */
    private int blockSize = 8192;

    /**
     * Leaves every view and map null. setParams then does nothing until views exist, because it
     * checks bandPanels first.
     */
    public ParametricEqModule() {
    }

    /**
     * Static accessors that let the listener classes in this package read the module's private
     * view and parameter state.
     */
    static ParametricEqView getCurveView(ParametricEqModule module) {
        return module.curveView;
    }

    static ParametricEqBandPanel[] getBandPanels(ParametricEqModule module) {
        return module.bandPanels;
    }

    static Map getCurrentParams(ParametricEqModule module) {
        return module.currentParams;
    }

    // Element 0 of the returned curve holds the centre bin, the rest hold the band's gain per bin.
    public static float[] peakCurve(float frequency, float gain, float q, int bins, int mode) {
        // Returns null when bins is zero or negative. Mode 1 maps frequencies with
        // frequencyToViewBin and mode 2 with frequencyToBin at a fixed 44100 Hz rate. Mode 0
        // throws a NullPointerException, and any mode above 2 leaves every bin index at 0.
        if (bins > 0) {
            float[] curve = new float[bins];
            int centerBin = 0;
            int highBin = 0;
            int lowBin = 0;
            if (mode == 0) {
                throw null;
            }
            // The +1 shifts every bin up by one, because element 0 of the result is kept for the
            // centre bin rather than a gain.
            switch (mode - 1) {
                case 0:
                    centerBin = SpectralEffect.frequencyToViewBin(frequency, bins - 1) + 1;
                    break;
                case 1:
                    centerBin = SpectralEffect.frequencyToBin(frequency, bins - 1, 44100) + 1;
                    break;
            }
            // Clamps the centre to the last element so the loops and element 0 stay within the
            // array.
            if (centerBin >= bins) {
                centerBin = bins - 1;
            }
            // The edges are f * (sqrt(1 + 1/(4q^2)) ∓ 1/(2q)). Their product is f^2 and their
            // difference is f / q, so they sit geometrically around f. For q = 1 and f = 1000 Hz
            // they are about 618 Hz and 1618 Hz.
            double w0phase = 2.0d * q;
            float leftFreq = (float) (((double) frequency) * (Math.sqrt(1.0d + (1.0d / (4.0d * Math.pow(q, 2.0d)))) - (1.0d / w0phase)));
            float rightFreq = (float) (((double) frequency) * (Math.sqrt(1.0d + (1.0d / (4.0d * Math.pow(q, 2.0d)))) + (1.0d / w0phase)));
            if (mode == 0) {
                throw null;
            }
            switch (mode - 1) {
                case 0:
                    lowBin = SpectralEffect.frequencyToViewBin(leftFreq, bins - 1) + 1;
                    highBin = SpectralEffect.frequencyToViewBin(rightFreq, bins - 1) + 1;
                    break;
                case 1:
                    lowBin = SpectralEffect.frequencyToBin(leftFreq, bins - 1, 44100) + 1;
                    highBin = SpectralEffect.frequencyToBin(rightFreq, bins - 1, 44100) + 1;
                    break;
            }
            // The left half is a Gaussian, gain * exp(-4 ln2 (i - c)^2 / w^2), with w = 2 *
            // (centre - lowBin). It falls to half gain exactly at lowBin: with centre 20 and
            // lowBin 14, w = 12, and at i = 14 the exponent is -ln2, giving 0.5 * gain. If lowBin
            // equals the centre, w is 0, the exponent becomes negative infinity, and the left bins
            // come out as 0.
            float sqrtlen = (float) (2.0d * ((double) (centerBin - lowBin)));
            // Starts at 1 because element 0 is overwritten with the centre bin at the end.
            for (int i = 1; i < centerBin; i++) {
                curve[i] = (float) (((double) gain) * Math.exp(((-4.0d) * Math.log(2.0d) * Math.pow(((double) i) - ((double) centerBin), 2.0d)) / ((double) (sqrtlen * sqrtlen))));
            }
            // The right half takes its own width from highBin. The two sides can therefore differ
            // when the edges land at unequal bin distances from the centre, which the bin mapping
            // can produce.
            float sqrtlen2 = highBin - centerBin;
            float sqrtlen3 = (float) (2.0d * ((double) sqrtlen2));
            for (int i2 = centerBin; i2 < bins; i2++) {
                curve[i2] = (float) (((double) gain) * Math.exp(((-4.0d) * Math.log(2.0d) * Math.pow(((double) i2) - ((double) centerBin), 2.0d)) / ((double) (sqrtlen3 * sqrtlen3))));
            }
            // Stores the centre bin as a float in element 0. Callers read gains from index 1
            // onward, and the curve view receives this layout unchanged.
            curve[0] = (float) centerBin;
            if (curve[0] < 0.0f) {
                curve[0] = 0.0f;
            }
            if (curve[0] >= ((float) bins)) {
                curve[0] = bins - 1;
            }
            return curve;
        }
        return null;
    }

    /**
     * Returns element channels - 1 of the int array stored under name, so a count of 1 reads
     * element 0. An unknown name makes get return null, and indexing it throws a
     * NullPointerException. A count larger than the array throws ArrayIndexOutOfBoundsException.
     */
    private int getChannelIndex(int channels, String name) {
        if (this.bandGainsByChannel == null) {
            this.bandGainsByChannel = new HashMap();
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[]{0, 0, 0, 0, 0, 0, 0, 0});
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
            this.bandGainsByChannel.put(StringDecoder.ds(new byte[]{}), new int[0]);
        }
        return ((int[]) this.bandGainsByChannel.get(name))[channels - 1];
    }

    /**
     * Shares peakCurve's null return, mode handling, centre clamp and rising left half. Only
     * lowBin is used from the edge mapping, so the shelf's width comes from the left edge alone.
     */
    public static float[] highShelfCurve(float frequency, float gain, float q, int bins, int mode) {
        if (bins > 0) {
            float[] curve = new float[bins];
            int centerBin = 0;
            int lowBin = 0;
            if (mode == 0) {
                throw null;
            }
            switch (mode - 1) {
                case 0:
                    centerBin = SpectralEffect.frequencyToViewBin(frequency, bins - 1) + 1;
                    break;
                case 1:
                    centerBin = SpectralEffect.frequencyToBin(frequency, bins - 1, 44100) + 1;
                    break;
            }
            if (centerBin >= bins) {
                centerBin = bins - 1;
            }
            double w0phase = 2.0d * q;
            float leftFreq = (float) (((double) frequency) * (Math.sqrt(1.0d + (1.0d / (4.0d * Math.pow(q, 2.0d)))) - (1.0d / w0phase)));
            float rightFreq = (float) (((double) frequency) * (Math.sqrt(1.0d + (1.0d / (4.0d * Math.pow(q, 2.0d)))) + (1.0d / w0phase)));
            if (mode == 0) {
                throw null;
            }
            switch (mode - 1) {
                case 0:
                    lowBin = SpectralEffect.frequencyToViewBin(leftFreq, bins - 1) + 1;
                    SpectralEffect.frequencyToViewBin(rightFreq, bins - 1);
                    break;
                case 1:
                    lowBin = SpectralEffect.frequencyToBin(leftFreq, bins - 1, 44100) + 1;
                    SpectralEffect.frequencyToBin(rightFreq, bins - 1, 44100);
                    break;
            }
            // The same half-gain-at-lowBin Gaussian as peakCurve's left side, rising toward the
            // centre.
            float sqrtlen = (float) (2.0d * ((double) (centerBin - lowBin)));
            for (int i = 1; i < centerBin; i++) {
                curve[i] = (float) (((double) gain) * Math.exp(((-4.0d) * Math.log(2.0d) * Math.pow(((double) i) - ((double) centerBin), 2.0d)) / ((double) (sqrtlen * sqrtlen))));
            }
            // Above the centre the shelf stays flat.
            for (int i2 = centerBin; i2 < bins; i2++) {
                // Copies the bin just below the centre, which holds gain * exp(-4 ln2 / w^2) and
                // not the full gain. With w = 12 that is about 0.981 * gain. If the centre is 1,
                // this reads element 0, which is still 0 here, so the flat part is 0.
                curve[i2] = curve[centerBin - 1];
            }
            curve[0] = (float) centerBin;
            if (curve[0] < 0.0f) {
                curve[0] = 0.0f;
            }
            if (curve[0] >= ((float) bins)) {
                curve[0] = bins - 1;
            }
            return curve;
        }
        return null;
    }

    /**
     * Mirror of highShelfCurve: the left side is flat, and the right side falls off from the
     * centre with a width taken from highBin.
     */
    public static float[] lowShelfCurve(float frequency, float gain, float q, int bins, int mode) {
        if (bins > 0) {
            float[] curve = new float[bins];
            int centerBin = 0;
            int highBin = 0;
            int lowBin = 0;
            if (mode == 0) {
                throw null;
            }
            switch (mode - 1) {
                case 0:
                    centerBin = SpectralEffect.frequencyToViewBin(frequency, bins - 1) + 1;
                    break;
                case 1:
                    centerBin = SpectralEffect.frequencyToBin(frequency, bins - 1, 44100) + 1;
                    break;
            }
            if (centerBin >= bins) {
                centerBin = bins - 1;
            }
            double w0phase = 2.0d * q;
            float leftFreq = (float) (((double) frequency) * (Math.sqrt(1.0d + (1.0d / (4.0d * Math.pow(q, 2.0d)))) - (1.0d / w0phase)));
            float rightFreq = (float) (((double) frequency) * (Math.sqrt(1.0d + (1.0d / (4.0d * Math.pow(q, 2.0d)))) + (1.0d / w0phase)));
            if (mode == 0) {
                throw null;
            }
            switch (mode - 1) {
                case 0:
                    lowBin = SpectralEffect.frequencyToViewBin(leftFreq, bins - 1) + 1;
                    highBin = SpectralEffect.frequencyToViewBin(rightFreq, bins - 1) + 1;
                    break;
                case 1:
                    lowBin = SpectralEffect.frequencyToBin(leftFreq, bins - 1, 44100) + 1;
                    highBin = SpectralEffect.frequencyToBin(rightFreq, bins - 1, 44100) + 1;
                    break;
            }
            float sqrtlen = (float) (2.0d * ((double) (centerBin - lowBin)));
            // Below the centre the shelf stays flat at the centre value.
            float value = (float) (((double) gain) * Math.exp(((-4.0d) * Math.log(2.0d) * Math.pow(((double) centerBin) - ((double) centerBin), 2.0d)) / ((double) (sqrtlen * sqrtlen))));
            for (int i = 1; i < centerBin; i++) {
                curve[i] = value;
            }
            // Same right-side width as peakCurve, so the fall-off above the centre matches a peak
            // band with identical settings.
            float sqrtlen2 = highBin - centerBin;
            float sqrtlen3 = (float) (2.0d * ((double) sqrtlen2));
            for (int i2 = centerBin; i2 < bins; i2++) {
                curve[i2] = (float) (((double) gain) * Math.exp(((-4.0d) * Math.log(2.0d) * Math.pow(((double) i2) - ((double) centerBin), 2.0d)) / ((double) (sqrtlen3 * sqrtlen3))));
            }
            curve[0] = (float) centerBin;
            if (curve[0] < 0.0f) {
                curve[0] = 0.0f;
            }
            if (curve[0] >= ((float) bins)) {
                curve[0] = bins - 1;
            }
            return curve;
        }
        return null;
    }

    /**
     * setupViews runs while currentParams is still null, so it only creates an empty map and posts
     * no ServiceTask. The defaults below then overwrite that map, and setParams pushes them into
     * the panels and replaces currentParams with a clone.
     */
    public ParametricEqModule(WorkspaceManager host2) {
        this.host = host2;
        this.localizer = host2.getLocalizer();
        setupViews();
        this.currentParams = new HashMap();
        // Values are stored as strings and parsed with Float.parseFloat in setParams and apply. A
        // Q of "20.00" becomes q = 1.0 in apply after dividing by 20.
        this.currentParams.put(PREAMP_GAIN_KEY, "0.0");
        this.currentParams.put(CHANNEL_KEY, "ALL");
        this.currentParams.put(BAND0_FREQ_KEY, "20.0");
        this.currentParams.put(BAND0_Q_KEY, "20.00");
        this.currentParams.put(BAND0_GAIN_KEY, "0.0");
        this.currentParams.put(BAND1_FREQ_KEY, "80.0");
        this.currentParams.put(BAND1_Q_KEY, "20.00");
        this.currentParams.put(BAND1_GAIN_KEY, "0.0");
        this.currentParams.put(BAND2_FREQ_KEY, "350.0");
        this.currentParams.put(BAND2_Q_KEY, "20.00");
        this.currentParams.put(BAND2_GAIN_KEY, "0.0");
        this.currentParams.put(BAND3_FREQ_KEY, "1300.0");
        this.currentParams.put(BAND3_Q_KEY, "20.00");
        this.currentParams.put(BAND3_GAIN_KEY, "0.0");
        this.currentParams.put(BAND4_FREQ_KEY, "5500.0");
        this.currentParams.put(BAND4_Q_KEY, "20.00");
        this.currentParams.put(BAND4_GAIN_KEY, "0.0");
        this.currentParams.put(BAND5_FREQ_KEY, "");
        this.currentParams.put(BAND5_Q_KEY, "20.00");
        this.currentParams.put(BAND5_GAIN_KEY, "0.0");
        setParams(this.currentParams);
    }

    /**
     * Inflates the layout, collects the six band panels in index order 0 to 5 (matching the band
     * keys), sets titles and localizers, and attaches listeners. Both the constructor and onResult
     * call it, so every call discards the previous views.
     */
    private void setupViews() {
        float density = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;
        this.rootLayout = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.parametric_eq_module);
        // The order of this array fixes which panel is band 0 (low shelf) and which is band 5
        // (high shelf) throughout setParams and apply.
        this.bandPanels = new ParametricEqBandPanel[]{(ParametricEqBandPanel) this.rootLayout.findViewById(R.id.parametric_eq_band1), (ParametricEqBandPanel) this.rootLayout.findViewById(R.id.parametric_eq_band2), (ParametricEqBandPanel) this.rootLayout.findViewById(R.id.parametric_eq_band3), (ParametricEqBandPanel) this.rootLayout.findViewById(R.id.parametric_eq_band4), (ParametricEqBandPanel) this.rootLayout.findViewById(R.id.parametric_eq_band5), (ParametricEqBandPanel) this.rootLayout.findViewById(R.id.parametric_eq_band6)};
        for (int i = 0; i < 6; i++) {
            this.bandPanels[i].setLocalizer(this.localizer);
        }
        this.preampPanel = (ParametricEqChannelPreampPanel) this.rootLayout.findViewById(R.id.parametric_eq_preamp);
        this.preampPanel.setChannelCount(this.host.getPresetManager().getAudioSession().getSampleRate());
        // The first and last bands get their own labels. The middle four get the shared band label
        // followed by their number, 1 to 4.
        this.bandPanels[0].setTitle(this.localizer.getMessageLabel(this, FIRST_BAND_LABEL_KEY));
        this.bandPanels[1].setTitle(this.localizer.getMessageLabel(this, BAND_LABEL_KEY) + " 1");
        this.bandPanels[2].setTitle(this.localizer.getMessageLabel(this, BAND_LABEL_KEY) + " 2");
        this.bandPanels[3].setTitle(this.localizer.getMessageLabel(this, BAND_LABEL_KEY) + " 3");
        this.bandPanels[4].setTitle(this.localizer.getMessageLabel(this, BAND_LABEL_KEY) + " 4");
        this.bandPanels[5].setTitle(this.localizer.getMessageLabel(this, LAST_BAND_LABEL_KEY));
        this.curveView = (ParametricEqView) this.rootLayout.findViewById(R.id.parametric_eq_curve);
        // The eight PreampListener instances differ only in an integer tag, 0 to 7, passed
        // alongside this module. That tag tells the listener which preamp or outer-band control
        // fired.
        this.preampPanel.setCallback(new PreampListener(1, this));
        this.preampPanel.setLocalizer(this.localizer);
        this.preampPanel.setItems(new PreampListener(2, this));
        this.bandPanels[0].setGainCallback(new PreampListener(3, this));
        this.bandPanels[0].setQCallback(new PreampListener(4, this));
        this.bandPanels[0].setChangeListener(new PreampListener(5, this));
        this.bandPanels[5].setGainCallback(new PreampListener(6, this));
        this.bandPanels[5].setQCallback(new PreampListener(7, this));
        this.bandPanels[5].setChangeListener(new PreampListener(0, this));
        // Bands 1 to 4 each get three BandListener instances carrying the band index plus a kind.
        // Kind 0 is used for the gain callback, 1 for the Q callback and 2 for the change
        // listener.
        for (int i2 = 1; i2 <= 4; i2++) {
            this.bandPanels[i2].setGainCallback(new BandListener(this, i2, 0));
            this.bandPanels[i2].setQCallback(new BandListener(this, i2, 1));
            this.bandPanels[i2].setChangeListener(new BandListener(this, i2, 2));
        }
        // A non-null map means the views are being rebuilt after construction. A ServiceTask is
        // then queued with View.post, so it runs later on the UI thread instead of during
        // inflation.
        if (this.currentParams == null) {
            this.currentParams = new HashMap();
        } else {
            this.rootLayout.post(new ServiceTask(this));
        }
    }

    @Override
    public final void onResult(WorkspaceManager s) {
        setupViews();
    }

    @Override
    public final int getOverlap() {
        return 0;
    }

    @Override
    public final ProcessState getState() {
        return this.state;
    }

    @Override
    public final String getName() {
        return this.localizer.getHeaderLabel(this, TITLE_KEY);
    }

    @Override
    public final Map getDefaultParams2() {
        return new HashMap(this.currentParams);
    }

    @Override
    public final void restoreDefaults() {
    }

    @Override
    public final String getDescription() {
        return this.localizer.getFooterLabel(this, PRESET_NAME_1);
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        if (this.localizedStrings == null) {
            this.localizedStrings = new HashMap();
            HashMap messages = new HashMap();
            messages.put(BAND_LABEL_KEY, StringDecoder.ds(new byte[]{}));
            messages.put(FIRST_BAND_LABEL_KEY, StringDecoder.ds(new byte[]{}));
            messages.put(LAST_BAND_LABEL_KEY, StringDecoder.ds(new byte[]{}));
            HashMap headers = new HashMap();
            headers.put(TITLE_KEY, StringDecoder.ds(new byte[]{}));
            HashMap groups = new HashMap();
            groups.put(PRESET_NAME_1, StringDecoder.ds(new byte[]{}));
            groups.put(PRESET_NAME_2, StringDecoder.ds(new byte[]{}));
            groups.put(PRESET_NAME_3, StringDecoder.ds(new byte[]{}));
            groups.put(PRESET_NAME_4, StringDecoder.ds(new byte[]{}));
            groups.put(PRESET_NAME_5, StringDecoder.ds(new byte[]{}));
            this.localizedStrings.put(LocalizationManager.MESSAGE_SECTION, messages);
            this.localizedStrings.put(LocalizationManager.HEADER_SECTION, headers);
            this.localizedStrings.put(LocalizationManager.FOOTER_SECTION, groups);
        }
        return this.localizedStrings;
    }

    @Override
    public final Map getDefaultParams() {
        return null;
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final String getModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final int getProgress() {
        return this.progressHolder[0];
    }

    @Override
    public final View getView() {
        return this.rootLayout;
    }

    @Override
    public final void apply(Map params, TimeRange selection, AudioBuffer block) {
        TimeRange fullSelection;
        this.progressHolder[0] = 0;
        this.state = ProcessState.IN_PROCESS;
        // A null selection means the whole buffer. For 1000 samples, the range is 0 to 999.
        if (selection == null) {
            fullSelection = new TimeRange(0L, block.getSampleCount() - 1);
        } else {
            fullSelection = selection;
        }
        // A fresh effect on each call means stop always acts on the most recent run.
        this.effect = new SpectralEffect();
        String channelName = (String) params.get(CHANNEL_KEY);
        ArrayList ranges = new ArrayList();
        // Q is divided by 20 before curve building. A stored "20.00" gives q = 1.0, and "5.00"
        // gives q = 0.25, which is a much wider band.
        ranges.add(new float[]{Float.parseFloat((String) params.get(BAND0_FREQ_KEY)), Float.parseFloat((String) params.get(BAND0_GAIN_KEY)), Float.parseFloat((String) params.get(BAND0_Q_KEY)) / 20.0f});
        ranges.add(new float[]{Float.parseFloat((String) params.get(BAND1_FREQ_KEY)), Float.parseFloat((String) params.get(BAND1_GAIN_KEY)), Float.parseFloat((String) params.get(BAND1_Q_KEY)) / 20.0f});
        ranges.add(new float[]{Float.parseFloat((String) params.get(BAND2_FREQ_KEY)), Float.parseFloat((String) params.get(BAND2_GAIN_KEY)), Float.parseFloat((String) params.get(BAND2_Q_KEY)) / 20.0f});
        ranges.add(new float[]{Float.parseFloat((String) params.get(BAND3_FREQ_KEY)), Float.parseFloat((String) params.get(BAND3_GAIN_KEY)), Float.parseFloat((String) params.get(BAND3_Q_KEY)) / 20.0f});
        ranges.add(new float[]{Float.parseFloat((String) params.get(BAND4_FREQ_KEY)), Float.parseFloat((String) params.get(BAND4_GAIN_KEY)), Float.parseFloat((String) params.get(BAND4_Q_KEY)) / 20.0f});
        ranges.add(new float[]{Float.parseFloat((String) params.get(BAND5_FREQ_KEY)), Float.parseFloat((String) params.get(BAND5_GAIN_KEY)), Float.parseFloat((String) params.get(BAND5_Q_KEY)) / 20.0f});
        // Bin count for one frame. With blockSize 8192, this is 4097.
        int bins = (this.blockSize / 2) + 1;
        float[] curveSum = new float[bins];
        float[][] curves = new float[6][];
        // Each curve is requested with bins + 1 elements, because element 0 carries the centre
        // bin. Mode 2 selects frequencyToBin at 44100 Hz. Curve 0 is the low shelf, curves 1 to 4
        // are peaks and curve 5 is the high shelf.
        curves[0] = lowShelfCurve(((float[]) ranges.get(0))[0], ((float[]) ranges.get(0))[1], ((float[]) ranges.get(0))[2], bins + 1, 2);
        curves[1] = peakCurve(((float[]) ranges.get(1))[0], ((float[]) ranges.get(1))[1], ((float[]) ranges.get(1))[2], bins + 1, 2);
        curves[2] = peakCurve(((float[]) ranges.get(2))[0], ((float[]) ranges.get(2))[1], ((float[]) ranges.get(2))[2], bins + 1, 2);
        curves[3] = peakCurve(((float[]) ranges.get(3))[0], ((float[]) ranges.get(3))[1], ((float[]) ranges.get(3))[2], bins + 1, 2);
        curves[4] = peakCurve(((float[]) ranges.get(4))[0], ((float[]) ranges.get(4))[1], ((float[]) ranges.get(4))[2], bins + 1, 2);
        curves[5] = highShelfCurve(((float[]) ranges.get(5))[0], ((float[]) ranges.get(5))[1], ((float[]) ranges.get(5))[2], bins + 1, 2);
        // Element 0 of each curve holds its centre bin, so the gains start at index 1.
        for (int i = 0; i < bins; i++) {
            float[] fArr = curves[0];
            // Reads index i + 1 from every curve so curveSum[i] lines up with spectrum bin i. Bin
            // 0 of curveSum therefore comes from element 1 of each curve.
            curveSum[i] = fArr[i + 1] + curves[1][i + 1] + curves[2][i + 1] + curves[3][i + 1] + curves[4][i + 1] + curves[5][i + 1];
        }
        // The preamp is stored in decibels and converted to a linear factor here, once per run,
        // before being given to the handler.
        float gain = (float) SpectralEffect.decibelsToGain(Float.parseFloat((String) params.get(PREAMP_GAIN_KEY)));
        // When the channel name equals this constant, every channel is processed (channel -1,
        // handler mode 0). Otherwise the name is resolved to one channel index and the handler
        // runs in mode 1.
        if (channelName.equals(StringDecoder.ds(new byte[]{}))) {
            SpectralEffect spectralEffect = this.effect;
            // Frame size 8192 and blockSize / 8 = 1024 are passed with the shared progress cell.
            // The handler receives the summed curve and the preamp factor.
            spectralEffect.process(new TaskActionHandler(curveSum, gain, 0), block, -1, fullSelection, this.blockSize, this.blockSize / 8, this.progressHolder);
        } else {
            int channelIndex = getChannelIndex(block.getChannels(), channelName);
            SpectralEffect spectralEffect = this.effect;
            spectralEffect.process(new TaskActionHandler(curveSum, gain, 1), block, channelIndex, fullSelection, this.blockSize, this.blockSize / 8, this.progressHolder);
        }
        // Reached only after process returns. The final state is DONE at that point.
        this.progressHolder[0] = 100;
        this.state = ProcessState.DONE;
    }

    @Override
    public final EffectPair create(TimeRange originalSelection, Map out) {
        return new EffectPair(originalSelection.clone(), originalSelection.clone());
    }

    @Override
    public final Map getParams() {
        if (this.presetParams == null) {
            this.presetParams = new HashMap();
            HashMap values1 = new HashMap();
            values1.put(CHANNEL_KEY, "ALL");
            values1.put(PREAMP_GAIN_KEY, "0.0");
            values1.put(BAND0_FREQ_KEY, "20.0");
            values1.put(BAND0_GAIN_KEY, "0.0");
            values1.put(BAND0_Q_KEY, "20.0");
            values1.put(BAND1_FREQ_KEY, "70.0");
            values1.put(BAND1_GAIN_KEY, "0.0");
            values1.put(BAND1_Q_KEY, "20.0");
            values1.put(BAND2_FREQ_KEY, "250.0");
            values1.put(BAND2_GAIN_KEY, "0.0");
            values1.put(BAND2_Q_KEY, "20.0");
            values1.put(BAND3_FREQ_KEY, "1000.0");
            values1.put(BAND3_GAIN_KEY, "0.0");
            values1.put(BAND3_Q_KEY, "20.0");
            values1.put(BAND4_FREQ_KEY, "4000.0");
            values1.put(BAND4_GAIN_KEY, "0.0");
            values1.put(BAND4_Q_KEY, "20.0");
            values1.put(BAND5_FREQ_KEY, "");
            values1.put(BAND5_GAIN_KEY, "0.0");
            values1.put(BAND5_Q_KEY, "20.0");
            // Every preset sets all twenty keys, so setParams and apply find each key they parse.
            HashMap values2 = new HashMap();
            values2.put(CHANNEL_KEY, "ALL");
            values2.put(PREAMP_GAIN_KEY, "-2.0");
            values2.put(BAND0_FREQ_KEY, "34.3");
            values2.put(BAND0_GAIN_KEY, "-9.3");
            values2.put(BAND0_Q_KEY, "7.73");
            values2.put(BAND1_FREQ_KEY, "80.0");
            values2.put(BAND1_GAIN_KEY, "-30.2");
            values2.put(BAND1_Q_KEY, "12.70");
            values2.put(BAND2_FREQ_KEY, "197.0");
            values2.put(BAND2_GAIN_KEY, "-22.8");
            values2.put(BAND2_Q_KEY, "12.25");
            values2.put(BAND3_FREQ_KEY, "585.4");
            values2.put(BAND3_GAIN_KEY, "10.1");
            values2.put(BAND3_Q_KEY, "33.22");
            values2.put(BAND4_FREQ_KEY, "2460.0");
            values2.put(BAND4_GAIN_KEY, "-17.7");
            values2.put(BAND4_Q_KEY, "9.66");
            values2.put(BAND5_FREQ_KEY, "");
            values2.put(BAND5_GAIN_KEY, "-23.2");
            values2.put(BAND5_Q_KEY, "5.71");
            HashMap values3 = new HashMap();
            values3.put(CHANNEL_KEY, "ALL");
            values3.put(PREAMP_GAIN_KEY, "-3.5");
            values3.put(BAND0_FREQ_KEY, "20.0");
            values3.put(BAND0_GAIN_KEY, "4.0");
            values3.put(BAND0_Q_KEY, "5.00");
            values3.put(BAND1_FREQ_KEY, "687.8");
            values3.put(BAND1_GAIN_KEY, "-8.5");
            values3.put(BAND1_Q_KEY, "3.88");
            values3.put(BAND2_FREQ_KEY, "250.0");
            values3.put(BAND2_GAIN_KEY, "0.0");
            values3.put(BAND2_Q_KEY, "20.00");
            values3.put(BAND3_FREQ_KEY, "1000.0");
            values3.put(BAND3_GAIN_KEY, "0.0");
            values3.put(BAND3_Q_KEY, "20.00");
            values3.put(BAND4_FREQ_KEY, "4000.0");
            values3.put(BAND4_GAIN_KEY, "0.0");
            values3.put(BAND4_Q_KEY, "20.00");
            values3.put(BAND5_FREQ_KEY, "");
            values3.put(BAND5_GAIN_KEY, "4.1");
            values3.put(BAND5_Q_KEY, "8.90");
            // The -24 dB preamp is balanced by +24 dB on the low shelf with Q 5.00, which apply
            // turns into q = 0.25.
            HashMap values4 = new HashMap();
            values4.put(CHANNEL_KEY, "ALL");
            values4.put(PREAMP_GAIN_KEY, "-24.0");
            values4.put(BAND0_FREQ_KEY, "20.0");
            values4.put(BAND0_GAIN_KEY, "24.0");
            values4.put(BAND0_Q_KEY, "5.00");
            values4.put(BAND1_FREQ_KEY, "70.0");
            values4.put(BAND1_GAIN_KEY, "0.0");
            values4.put(BAND1_Q_KEY, "20.00");
            values4.put(BAND2_FREQ_KEY, "250.0");
            values4.put(BAND2_GAIN_KEY, "0.0");
            values4.put(BAND2_Q_KEY, "20.00");
            values4.put(BAND3_FREQ_KEY, "1000.0");
            values4.put(BAND3_GAIN_KEY, "0.0");
            values4.put(BAND3_Q_KEY, "20.00");
            values4.put(BAND4_FREQ_KEY, "4000.0");
            values4.put(BAND4_GAIN_KEY, "0.0");
            values4.put(BAND4_Q_KEY, "20.00");
            values4.put(BAND5_FREQ_KEY, "");
            values4.put(BAND5_GAIN_KEY, "0.0");
            values4.put(BAND5_Q_KEY, "20.00");
            // The same -24 dB preamp, this time balanced by +24 dB on the high shelf with Q 5.00.
            HashMap values5 = new HashMap();
            values5.put(CHANNEL_KEY, "ALL");
            values5.put(PREAMP_GAIN_KEY, "-24.0");
            values5.put(BAND0_FREQ_KEY, "20.0");
            values5.put(BAND0_GAIN_KEY, "0.0");
            values5.put(BAND0_Q_KEY, "20.00");
            values5.put(BAND1_FREQ_KEY, "70.0");
            values5.put(BAND1_GAIN_KEY, "0.0");
            values5.put(BAND1_Q_KEY, "20.00");
            values5.put(BAND2_FREQ_KEY, "250.0");
            values5.put(BAND2_GAIN_KEY, "0.0");
            values5.put(BAND2_Q_KEY, "20.00");
            values5.put(BAND3_FREQ_KEY, "1000.0");
            values5.put(BAND3_GAIN_KEY, "0.0");
            values5.put(BAND3_Q_KEY, "20.00");
            values5.put(BAND4_FREQ_KEY, "4000.0");
            values5.put(BAND4_GAIN_KEY, "0.0");
            values5.put(BAND4_Q_KEY, "20.00");
            values5.put(BAND5_FREQ_KEY, "");
            values5.put(BAND5_GAIN_KEY, "24.0");
            values5.put(BAND5_Q_KEY, "5.00");
            this.presetParams.put(this.localizer.getFooterLabel(this, PRESET_NAME_1), values1);
            this.presetParams.put(this.localizer.getFooterLabel(this, PRESET_NAME_2), values2);
            this.presetParams.put(this.localizer.getFooterLabel(this, PRESET_NAME_3), values3);
            this.presetParams.put(this.localizer.getFooterLabel(this, PRESET_NAME_4), values4);
            this.presetParams.put(this.localizer.getFooterLabel(this, PRESET_NAME_5), values5);
        }
        return this.presetParams;
    }

    @Override
    public final void setParams(Map params) {
        if (params != null) {
            if (this.bandPanels != null) {
                Map params2 = (Map) ((HashMap) params).clone();
                // Position 0 of the preamp panel's channel selector is kept for this constant. Any
                // other name is resolved through getChannelIndex, and 1 is added so the result
                // lands on a later position.
                if (!((String) params2.get(CHANNEL_KEY)).equals(StringDecoder.ds(new byte[]{}))) {
                    this.preampPanel.setSelectedChannel(getChannelIndex(this.host.getPresetManager().getAudioSession().getSampleRate(), (String) params2.get(CHANNEL_KEY)) + 1);
                } else {
                    this.preampPanel.setSelectedChannel(0);
                }
                this.preampPanel.setGain(Float.parseFloat((String) params2.get(PREAMP_GAIN_KEY)));
                // The preamp gain is applied both to the preamp panel and as the curve view's drag
                // offset, so the drawn curve shifts with it.
                this.curveView.setDragOffset(Float.parseFloat((String) params2.get(PREAMP_GAIN_KEY)));
                this.preampPanel.refresh();
                this.bandPanels[0].setFrequency(Float.parseFloat((String) params2.get(BAND0_FREQ_KEY)));
                this.bandPanels[0].setGain(Float.parseFloat((String) params2.get(BAND0_GAIN_KEY)));
                this.bandPanels[0].setQ(Float.parseFloat((String) params2.get(BAND0_Q_KEY)));
                this.bandPanels[0].refresh();
                this.bandPanels[5].setFrequency(Float.parseFloat((String) params2.get(BAND5_FREQ_KEY)));
                this.bandPanels[5].setGain(Float.parseFloat((String) params2.get(BAND5_GAIN_KEY)));
                this.bandPanels[5].setQ(Float.parseFloat((String) params2.get(BAND5_Q_KEY)));
                this.bandPanels[5].refresh();
                // Keys for bands 1 to 4 are built by joining the band index with a decoded suffix.
                // They must therefore match the strings used for the BAND1 to BAND4 key constants.
                for (int i = 1; i <= 4; i++) {
                    this.bandPanels[i].setFrequency(Float.parseFloat((String) params2.get("" + Integer.toString(i) + StringDecoder.ds(new byte[]{}))));
                    this.bandPanels[i].setGain(Float.parseFloat((String) params2.get("" + Integer.toString(i) + StringDecoder.ds(new byte[]{}))));
                    this.bandPanels[i].setQ(Float.parseFloat((String) params2.get("" + Integer.toString(i) + StringDecoder.ds(new byte[]{}))));
                    this.bandPanels[i].refresh();
                }
                // getMeasuredWidth is 0 before the first layout pass, so curves are only drawn
                // once the view has been measured. Mode 1 maps frequencies through
                // frequencyToViewBin onto curveWidth positions, and element 0 of each curve gives
                // the view the centre position.
                int curveWidth = this.curveView.getMeasuredWidth();
                if (curveWidth > 0) {
                    this.curveView.setBandCurve(0, lowShelfCurve(this.bandPanels[0].frequency, this.bandPanels[0].getGain(), this.bandPanels[0].getFrequency() / 20.0f, curveWidth, 1));
                    this.curveView.setBandCurve(5, highShelfCurve(this.bandPanels[5].frequency, this.bandPanels[5].getGain(), this.bandPanels[5].getFrequency() / 20.0f, curveWidth, 1));
                    for (int i2 = 1; i2 <= 4; i2++) {
                        this.curveView.setBandCurve(i2, peakCurve(this.bandPanels[i2].frequency, this.bandPanels[i2].getGain(), this.bandPanels[i2].getFrequency() / 20.0f, curveWidth, 1));
                    }
                    this.curveView.invalidate();
                }
                // Stored last, so if any parse above throws, the previous map stays current.
                this.currentParams = params2;
            }
        }
    }

    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    public final void stop() {
        this.state = ProcessState.STOPPING;
        SpectralEffect spectralEffect = this.effect;
        if (spectralEffect != null) {
            spectralEffect.stop();
        }
        this.state = ProcessState.STOPPED;
    }

    @Override
    public final boolean isParallelizable() {
        return true;
    }
}
