/*
 * Changes the speed of a range of audio by resampling it, which alters its length and pitch
 * together. The resampled samples are spliced between the untouched head and tail, and the result
 * is written back into the caller's buffer. The panel exposes a 50 to 300 percent slider whose
 * value and a cache folder form the default parameters. Localized strings are read through the
 * host's LocalizationManager.
 */
package audio.effects;

import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio2.AudioBuffer;
import processing.ProcessState;
import strings.StringDecoder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

/**
 * Speed change: the range is played faster or slower by the percent in valueKey (pitch and length
 * change together), through the pitch shifter's resampler. The tempo effect chains it with the
 * pitch shifter.
 */
public final class ControlEffect implements EffectWorker, LocalizedModule {
    // the tempo effect's own keys: it hands its percent and cache folder on unchanged
    public static final String valueKey = ProgressEffectPanel.percentKey;
    public static final String cachePathKey = ProgressEffectPanel.cachePathKey;
    private static final String titleKey = StringDecoder.ds(new byte[]{});
    private static final String labelKey = StringDecoder.ds(new byte[]{});
    /**
     * Shared by every instance and filled on the first getDefaultLocalizedStrings call.
     */
    private static HashMap defaultStrings = null;
    private LocalizationManager strings;
    private HashMap settings;
    private LinearLayout rootView;
    private TextView valueLabel;
    private SeekBarHorizontal slider;
    private ProcessState state = ProcessState.NOT_STARTED;
    private int progress;

    /**
     * This constructor leaves strings, settings and the view null. Only an instance built with a
     * host has a panel, localized names and default parameters.
     */
    public ControlEffect() {
    }

    public ControlEffect(WorkspaceManager host) {
        this.strings = host.getLocalizer();
        this.settings = new HashMap();
        this.rootView = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.panel_effect_process);
        this.valueLabel = (TextView) this.rootView.findViewById(R.id.lblDuration);
        this.slider = (SeekBarHorizontal) this.rootView.findViewById(R.id.seek);
        // The slider is in percent, so 50 is half speed and 300 is triple speed. The initial value
        // of 100 matches the stored default of "100".
        this.slider.setMin(50);
        this.slider.setMax(300);
        this.slider.setSeekListener(new ValueLabelUpdater(this));
        this.slider.setOnClickListener(new SaveValueClickListener(this));
        this.slider.setValue(100);
        this.settings.put(valueKey, "100");
        this.settings.put(cachePathKey, WorkspaceManager.getHostContext().getCacheDir().getPath());
        ((TextView) this.rootView.findViewById(R.id.lblCaption)).setText(this.strings.getMessageLabel(this, labelKey));
    }

    /**
     * These static accessors let classes of this package reach private fields, for example the
     * listeners that are given this instance.
     */
    static HashMap getSettings(ControlEffect effect) {
        return effect.settings;
    }

    static SeekBarHorizontal getSlider(ControlEffect effect) {
        return effect.slider;
    }

    static TextView getValueLabel(ControlEffect effect) {
        return effect.valueLabel;
    }

    @Override
    public void apply(Map params, TimeRange range, AudioBuffer buffer) {
        this.state = ProcessState.IN_PROCESS;
        this.progress = 0;
        // Without a range, the whole buffer is processed: samples 0 to sampleCount - 1.
        if (range == null) {
            range = new TimeRange(0L, buffer.getSampleCount() - 1);
        }
        float speed = 1.0f;
        // The percent text becomes a factor, so "150" gives 1.5 and the resampler is given 1/1.5 ≈
        // 0.667. With no value the speed stays 1.0.
        if (params != null && params.containsKey(valueKey)) {
            speed = Float.parseFloat((String) params.get(valueKey)) / 100.0f;
        }
        // The range is narrowed to int, so starts and lengths must fit in an int.
        int start = (int) range.getStart();
        int length = (int) range.getLength();
        int total = buffer.getSampleCount();
        int channels = buffer.getChannels();
        // the range is read at the new speed by the pitch shifter's own resampler
        AudioBuffer segment = new AudioBuffer(channels, buffer.getBitDepth(), length, buffer.getSampleRate());
        buffer.copySegmentTo(0, range, segment);
        // A stop() requested by this point ends the run with STOPPED, and the caller's buffer is
        // left unchanged.
        if (this.state == ProcessState.STOPPING) {
            this.state = ProcessState.STOPPED;
            return;
        }
        AudioBuffer changed = PitchShifterModule.resample(segment, 1.0f / speed);
        int newLength = changed.getSampleCount();
        // The new size is the old size minus the range plus the resampled length. For example,
        // with 1000 samples, start 200, length 300 and 200 resampled samples, the result is 900.
        // Samples 0–199 are copied to 0, the resampled part goes to 200, and source samples
        // 500–999 go to 400.
        AudioBuffer result = new AudioBuffer(channels, buffer.getBitDepth(), total - length + newLength, buffer.getSampleRate());
        buffer.copySegmentTo(0, new TimeRange(0L, start - 1), result);
        changed.copySegmentTo(start, null, result);
        if (start + length < total) {
            buffer.copySegmentTo(start + newLength, new TimeRange(start + length, total - 1), result);
        }
        // The caller's buffer object is reshaped to the new size and refilled, so references held
        // to it see the changed audio. commitWrite follows the copy.
        buffer.reinit(channels, result.getBitDepth(), result.getSampleCount(), result.getSampleRate());
        result.copySegmentTo(0, new TimeRange(0L, result.getSampleCount() - 1), buffer);
        buffer.commitWrite();
        this.progress = 100;
        this.state = ProcessState.DONE;
    }

    @Override
    public EffectPair create(TimeRange range, Map params) {
        // the length changes as the tempo effect's does
        return new ProgressEffectPanel().create(range, params);
    }

    @Override
    public int getOverlap() {
        return 0;
    }

    @Override
    public ProcessState getState() {
        return this.state;
    }

    @Override
    public int getProgress() {
        return this.progress;
    }

    @Override
    public String getName() {
        return this.strings.getHeaderLabel(this, titleKey);
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Returns a copy, so callers may edit it without changing the panel's stored settings.
     */
    @Override
    public Map getDefaultParams2() {
        return new HashMap(this.settings);
    }

    @Override
    public Map getParams() {
        return null;
    }

    @Override
    public void setParams(Map params) {
    }

    @Override
    public Exception getError() {
        return null;
    }

    @Override
    public void stop() {
        this.state = ProcessState.STOPPING;
    }

    /**
     * apply rebuilds and resizes the whole buffer in one pass.
     */
    @Override
    public boolean isParallelizable() {
        return false;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public Map getDefaultLocalizedStrings() {
        // The header section holds the title used by getName, and the message section holds the
        // label shown in the panel caption.
        if (defaultStrings == null) {
            HashMap headers = new HashMap();
            headers.put(titleKey, StringDecoder.ds(new byte[]{}));
            HashMap messages = new HashMap();
            messages.put(labelKey, StringDecoder.ds(new byte[]{}));
            defaultStrings = new HashMap();
            defaultStrings.put(LocalizationManager.HEADER_SECTION, headers);
            defaultStrings.put(LocalizationManager.MESSAGE_SECTION, messages);
        }
        return defaultStrings;
    }

    @Override
    public String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }
}
