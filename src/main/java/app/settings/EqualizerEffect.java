/*
 * Two-band equalizer effect that builds an Android settings panel of checkboxes and sliders in its
 * constructor and filters an audio buffer through a SpectralEffect in apply. The constructor
 * inflates the layout, labels it through the LocalizationManager and attaches toggle and slider
 * listeners that receive this instance. The static accessors at the end give such helpers package
 * access to the controls and maps. apply reads two integer and two float settings from the
 * parameter map, hands them to a ChartPointUpdater and lets SpectralEffect process the range in
 * 8192-sample frames with 1024 overlap. Processing state and progress live in fields that getState
 * and getProgress read.
 */
package app.settings;

import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio.effect.SpectralEffect;
import app.audio2.AudioBuffer;


import strings.StringDecoder;

import processing.ProcessState;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

/**
 * Serves as both the effect worker and its own localization module, so label lookups pass this
 * instance to the LocalizationManager.
 */
public final class EqualizerEffect implements  EffectWorker, LocalizedModule {
	/**
	 * Keys of the parameter map read by apply: the two INT keys fill the integer pair and the two
	 * FLOAT keys fill the float pair given to ChartPointUpdater.
	 */
	public static final String KEY_FIRST_INT = StringDecoder.ds(new byte[]{});
	public static final String KEY_SECOND_INT = StringDecoder.ds(new byte[]{});
	public static final String KEY_FIRST_FLOAT = StringDecoder.ds(new byte[]{});
	public static final String KEY_SECOND_FLOAT = StringDecoder.ds(new byte[]{});

	/**
	 * Set by apply to the given range, or to the whole buffer when none is given.
	 */
	private TimeRange sampleRange;
	private AudioBuffer audioSource;
	private SpectralEffect processor;
	Map parameters;
	/**
	 * Holds one slot until apply replaces it with one slot per channel; getProgress only reads
	 * slot 0.
	 */
	private int[] progressHolder = new int[1];
	/**
	 * Moves NOT_STARTED to IN_PROCESS in apply, then to DONE or STOPPED; stop sets STOPPING.
	 */
	private ProcessState state = ProcessState.NOT_STARTED;
	private WorkspaceManager hostContext;
	/**
	 * Only the constructor assigns this map, and getDefaultParams2 hands out copies of it.
	 */
	HashMap cachedStrings;
	private LinearLayout rootView;
	LocalizationManager textResolver;
	MyCheckBox bandOneCheckBox,bandTwoCheckBox, bandThreeCheckBox, bandFourCheckBox;
	SeekBarHorizontal lowCutSeekBar, lowGainSeekBar, highCutSeekBar, highGainSeekBar;
	TextView lowCutValueText, lowGainValueText, highCutValueText, highGainValueText;

	private static final String LABEL_KEY_BAND_TWO = StringDecoder.ds(new byte[]{});
	private static final String LABEL_KEY_BAND_ONE = StringDecoder.ds(new byte[]{});
	private static final String LABEL_KEY_BANDS_THREE_FOUR = StringDecoder.ds(new byte[]{});
	private static final String TITLE_KEY = StringDecoder.ds(new byte[]{});
	private static final String LABEL_KEY_SUBTITLE = StringDecoder.ds(new byte[]{});
	/**
	 * Static, so the localized defaults are built once and shared by every instance.
	 */
	private static HashMap defaultStringsCache = null;
	private static final String LABEL_KEY_BANDS_ONE_TWO = StringDecoder.ds(new byte[]{});
	private static final String NAME_KEY = StringDecoder.ds(new byte[]{});

	public EqualizerEffect() {}

		/**
		 * Kept equal to the overlap value passed to SpectralEffect.process in apply.
		 */
		@Override
    public final int getOverlap() {
        return 1024;
    }
		
		@Override
    public final ProcessState getState() {
        return state;
    }

		@Override
    public final String getName() {
        return textResolver.getHeaderLabel(this, NAME_KEY);
    }
		
		@Override
    public final Map getDefaultParams2() {
        return new HashMap(cachedStrings);
    }

		@Override
    public final String getDescription() {
        return null;
    }
		
		@Override
    public final Map getDefaultLocalizedStrings() {
        // Built only on the first call and reused afterwards. Each string goes into the section
        // that matches its lookup: message labels, menu labels for the checkboxes and the header
        // label for the name.
        if (defaultStringsCache == null) {
            HashMap messages = new HashMap<>();
            String titleLabel = StringDecoder.ds(new byte[]{});
            messages.put(TITLE_KEY, titleLabel);
            String labelSubtitle = StringDecoder.ds(new byte[]{});
            messages.put(LABEL_KEY_SUBTITLE, labelSubtitle);
            messages.put(LABEL_KEY_BANDS_ONE_TWO, StringDecoder.ds(new byte[]{}));
            HashMap menuMap = new HashMap();
            String bandTwoLabel = StringDecoder.ds(new byte[]{});
            menuMap.put(LABEL_KEY_BAND_TWO, bandTwoLabel);
            String bandOneLabel = StringDecoder.ds(new byte[]{});
            menuMap.put(LABEL_KEY_BAND_ONE, bandOneLabel);
            menuMap.put(LABEL_KEY_BANDS_THREE_FOUR, StringDecoder.ds(new byte[]{}));
            HashMap headerMap = new HashMap();
            String nameLabel = StringDecoder.ds(new byte[]{});
            headerMap.put(NAME_KEY, nameLabel);
            defaultStringsCache = new HashMap();
            // The section constants from LocalizationManager act as the outer keys, and each maps
            // to its own inner label map.
            defaultStringsCache.put(LocalizationManager.MESSAGE_SECTION, messages);
            defaultStringsCache.put(LocalizationManager.MENU_SECTION, menuMap);
            defaultStringsCache.put(LocalizationManager.HEADER_SECTION, headerMap);
        }
        return defaultStringsCache;
    }
		
		@Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }
		
		@Override
    public final int getProgress() {
        return progressHolder[0];
    }

		@Override
    public final View getView() {
        return rootView;
    }

		@Override
    public final void apply(Map params, TimeRange sampleRange,
        AudioBuffer source) {
        state = ProcessState.IN_PROCESS;
        ProcessState currentState = state;
        this.audioSource = source;
        this.sampleRange = sampleRange;
        // With no range given, the whole buffer is used, from sample 0 to the last sample,
        // getSampleCount() - 1.
        if (sampleRange == null) 
            this.sampleRange = new TimeRange(0L, source.getSampleCount() - 1);
        this.parameters = params;
        state = currentState;
        progressHolder[0] = 0;
        processor = new SpectralEffect();
        // -1 and the float default stay in place when a key is missing. Present values must be
        // String: another type throws ClassCastException, and unparsable text throws
        // NumberFormatException.
        int[] normalizedMidpoints = new int[]{-1, -1};
        // a band whose gain key is absent (its gain switched off) is cut whole, as at -infinity dB
        float[] frequencies = new float[]{Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        if (parameters.containsKey(KEY_FIRST_INT)) normalizedMidpoints[0] = Integer.parseInt((String) parameters.get(KEY_FIRST_INT));
        if (parameters.containsKey(KEY_SECOND_INT)) normalizedMidpoints[1] = Integer.parseInt((String) parameters.get(KEY_SECOND_INT));
        if (parameters.containsKey(KEY_FIRST_FLOAT)) frequencies[0] = Float.parseFloat((String) parameters.get(KEY_FIRST_FLOAT));
        if (parameters.containsKey(KEY_SECOND_FLOAT)) frequencies[1] = Float.parseFloat((String) parameters.get(KEY_SECOND_FLOAT));
        // Replaced before processing so that SpectralEffect can report progress per channel in the
        // array that getProgress reads.
        progressHolder = new int[audioSource.getChannels()];
        // Uses 8192-sample frames with 1024 overlap over the chosen range. The ChartPointUpdater
        // carries both settings pairs and this instance.
        processor.process(new ChartPointUpdater(this, normalizedMidpoints, frequencies), audioSource, -1, this.sampleRange, 8192, 1024, progressHolder);
        // Ends as STOPPED only when the processor says so, and any other end counts as DONE with
        // progress forced to 100.
        if (processor.getState() == ProcessState.STOPPED) state = ProcessState.STOPPED;
        else {
            progressHolder[0] = 100;
            state = ProcessState.DONE;
        }
    }

		@Override
    public final EffectPair create(TimeRange timeRange, Map params) {
        // Ignores params and returns two separate clones of the same range. A null range throws
        // NullPointerException.
        return new EffectPair(timeRange.clone(), timeRange.clone());
    }

		@Override
    public final Map getParams() {
        return null;
    }

		@Override
    public final void setParams(Map params) {}

		@Override
    public final Exception getError() {
        return null;
    }
		
		@Override
    public final void stop() {
        // Forwards to the current processor if one exists. Without one, only the state changes.
        if (processor != null) processor.stop();
        state = ProcessState.STOPPING;
    }

		/**
		 * Returns true, which allows the worker to be run in parallel.
		 */
		@Override
  public final boolean isParallelizable() {
    return true;
  }
	
	public EqualizerEffect(WorkspaceManager hostContext) {
        this.hostContext = hostContext;
        cachedStrings = new HashMap<>();
        rootView = new LinearLayout(WorkspaceManager.getHostContext());
        textResolver = this.hostContext.getLocalizer();
        // The inflated layout replaces the LinearLayout created two lines earlier, and every
        // control below is looked up in it.
        rootView = (LinearLayout)this.hostContext.inflateLayout(R.layout.two_filters_effect);
        TextView titleView = (TextView) rootView.findViewById(R.id.TitleTextView);
				titleView.setText(textResolver.getMessageLabel(this, TITLE_KEY));
        TextView bandsOneTwoLabel = (TextView) rootView.findViewById(R.id.Bands12LabelTextView);
				bandsOneTwoLabel.setText(textResolver.getMessageLabel(this,LABEL_KEY_BANDS_ONE_TWO));
        TextView labelSubtitleView = (TextView) rootView.findViewById(R.id.SubtitleTextView);
				labelSubtitleView.setText(textResolver.getMessageLabel(this, LABEL_KEY_SUBTITLE));
        TextView bandLabelsView = (TextView) rootView.findViewById(R.id.BandsLabelTextView);
				bandLabelsView.setText(textResolver.getMessageLabel(this,LABEL_KEY_BANDS_ONE_TWO));
        bandOneCheckBox = (MyCheckBox) rootView.findViewById(R.id.Band1CheckBox);
        bandTwoCheckBox = (MyCheckBox) rootView.findViewById(R.id.Band2CheckBox);
        bandThreeCheckBox = (MyCheckBox) rootView.findViewById(R.id.Band3CheckBox);
        bandFourCheckBox = (MyCheckBox) rootView.findViewById(R.id.Band4CheckBox);
        bandTwoCheckBox.setText(textResolver.getMenuLabel(this, LABEL_KEY_BAND_TWO));
				bandOneCheckBox.setText(textResolver.getMenuLabel(this, LABEL_KEY_BAND_ONE));
				bandFourCheckBox.setText(textResolver.getMenuLabel(this,LABEL_KEY_BANDS_THREE_FOUR));
				bandThreeCheckBox.setText(textResolver.getMenuLabel(this, LABEL_KEY_BANDS_THREE_FOUR));
        lowCutSeekBar = (SeekBarHorizontal) rootView.findViewById(R.id.LowCutSeekBar);
        lowGainSeekBar = (SeekBarHorizontal) rootView.findViewById(R.id.LowGainSeekBar);
        highCutSeekBar = (SeekBarHorizontal) rootView.findViewById(R.id.HighCutSeekBar);
        highGainSeekBar = (SeekBarHorizontal) rootView.findViewById(R.id.HighGainSeekBar);
        lowCutValueText = (TextView) rootView.findViewById(R.id.LowCutTextView);
        lowGainValueText = (TextView) rootView.findViewById(R.id.LowGainTextView);
        highCutValueText = (TextView) rootView.findViewById(R.id.HighCutTextView);
        highGainValueText = (TextView) rootView.findViewById(R.id.HighGainTextView);
        // The band three and four boxes get a listener that knows one label, and the band one and
        // two boxes get one that knows two. Indices 0 and 1 tell the two bands apart.
        bandThreeCheckBox.setCheckedChangeListener(new ToggleListener(this, bandLabelsView, 0));
        bandFourCheckBox.setCheckedChangeListener(new ToggleListener(this, bandsOneTwoLabel, 1));
        bandOneCheckBox.setCheckedChangeListener(new DualToggleListener(this, bandLabelsView, labelSubtitleView, 0));
        bandTwoCheckBox.setCheckedChangeListener(new DualToggleListener(this, bandsOneTwoLabel, titleView, 1));
        // Cut sliders range over 125–22000 and 20–12000 in steps of 64, and both gain sliders
        // range from -80 to 0. Slider indices 0–3 are high cut, low cut, high gain and low gain.
        highCutSeekBar.setMin(125);
        highCutSeekBar.setMax(22000);
        highCutSeekBar.setStep(64);
        highCutSeekBar.setChangeListener(new SliderListener(this, 0));
        lowCutSeekBar.setMin(20);
        lowCutSeekBar.setMax(12000);
        lowCutSeekBar.setStep(64);
        lowCutSeekBar.setChangeListener(new SliderListener(this, 1));
        highGainSeekBar.setMax(0);
        highGainSeekBar.setMin(-80);
        highGainSeekBar.setChangeListener(new SliderListener(this, 2));
        lowGainSeekBar.setMin(-80);
        lowGainSeekBar.setMax(0);
        lowGainSeekBar.setChangeListener(new SliderListener(this, 3));
        // Initial panel: low cut at 20 and low gain at -60, both disabled with their texts dimmed
        // to alpha 0.5. High cut is at 22000 and enabled, and high gain is at -60 and disabled.
        // Band three is checked and locked.
        lowGainSeekBar.setValue(-60);
        lowCutSeekBar.setValue(20);
        lowCutSeekBar.setEnabled(false);
        lowGainSeekBar.setEnabled(false);
        bandThreeCheckBox.setChecked(true);
        bandThreeCheckBox.setEnabled(false);
        bandLabelsView.setAlpha(0.5f);
        lowGainValueText.setAlpha(0.5f);
        labelSubtitleView.setAlpha(0.5f);
        lowCutValueText.setAlpha(0.5f);
        bandOneCheckBox.setChecked(false);
        highGainSeekBar.setValue(-60);
        highCutSeekBar.setValue(22000);
        highCutSeekBar.setEnabled(true);
        highGainSeekBar.setEnabled(false);
        bandFourCheckBox.setChecked(true);
        bandFourCheckBox.setEnabled(true);
        bandsOneTwoLabel.setAlpha(0.5f);
        highGainValueText.setAlpha(0.5f);
        titleView.setAlpha(1.0f);
        highCutValueText.setAlpha(1.0f);
        bandTwoCheckBox.setChecked(true);
    }

    /**
     * Scales the bins of one side of a spectrum frame by a gain. bandIndex 1 starts at the cutoff
     * bin and runs upward, 2 runs from bin 0 up to the cutoff bin, and any other value past 0
     * selects no bins.
     */
    static void applyBandGain(EqualizerEffect effect, double[] samples, int bandIndex, int cutoffFrequency, double attenuatedGain) {
        double absoluteGain = Math.abs(attenuatedGain);
        // Maps the cutoff to a bin index as a share of half the sample rate. For example, 4096
        // bins, a 1000 cutoff and 44100 Hz give 4096000 / 22050 = 185 under integer division. A
        // cutoff of -1 gives 0 whenever there are fewer bins than half the rate.
        int bandSize = (samples.length * cutoffFrequency) / (effect.audioSource.getSampleRate() / 2);
        int startOfBand = 0;
        int endOfBand = samples.length;

        // band 1 covers the bins from the cutoff upwards, band 2 the bins below it
        switch (bandIndex) {
            case 0:
                throw null;
            case 1:
                startOfBand = bandSize;
                break;
            case 2:
                endOfBand = bandSize;
                break;
            default:
                endOfBand = 0;
                startOfBand = 0;
                break;
        }

        // Keeps the bounds inside the array. An end at or below the start leaves the loop with
        // nothing to do.
        if (startOfBand < 0) startOfBand = 0;
        if (endOfBand >= samples.length) endOfBand = samples.length - 1;

        for (int i = startOfBand; i < endOfBand; i++) {
            // A zero gain leaves the bins unchanged.
            if (absoluteGain <= 0.0) {
                continue;
            } else if (absoluteGain > 0.0) {
                // The gain's sign was dropped, so -60 and +60 both divide each bin by
                // decibelsToGain(60).
                double gainLinear = SpectralEffect.decibelsToGain(absoluteGain);
                samples[i] /= gainLinear;
            }
        }
    }

    /**
     * The static accessors below let helper listeners reach this instance's controls, strings,
     * parameters and localizer.
     */
    static MyCheckBox getBandFourCheckBox(EqualizerEffect owner) {
        return owner.bandFourCheckBox;
    }

    static MyCheckBox getBandThreeCheckBox(EqualizerEffect owner) {
        return owner.bandThreeCheckBox;
    }

    static HashMap getCachedStrings(EqualizerEffect owner) {
        return owner.cachedStrings;
    }

    static SeekBarHorizontal getHighCutSeekBar(EqualizerEffect owner) {
        return owner.highCutSeekBar;
    }

    static TextView getHighCutValueText(EqualizerEffect owner) {
        return owner.highCutValueText;
    }

    static SeekBarHorizontal getHighGainSeekBar(EqualizerEffect owner) {
        return owner.highGainSeekBar;
    }

    static TextView getHighGainValueText(EqualizerEffect owner) {
        return owner.highGainValueText;
    }

    static SeekBarHorizontal getLowCutSeekBar(EqualizerEffect owner) {
        return owner.lowCutSeekBar;
    }

    static TextView getLowCutValueText(EqualizerEffect owner) {
        return owner.lowCutValueText;
    }

    static SeekBarHorizontal getLowGainSeekBar(EqualizerEffect owner) {
        return owner.lowGainSeekBar;
    }

    static TextView getLowGainValueText(EqualizerEffect owner) {
        return owner.lowGainValueText;
    }

    static Map getParameters(EqualizerEffect owner) {
        return owner.parameters;
    }

    static LocalizationManager getTextResolver(EqualizerEffect owner) {
        return owner.textResolver;
    }
}
