/*
 * Effect worker with one slider, ranging from 50 to 300 with a default of 100, whose value is a
 * percentage. apply runs two sub-effects in order on the same buffer: a ControlEffect given the
 * raw percent and a cache directory path, then a PitchShifterModule given a ratio of 100 divided
 * by the percent. create predicts the output range by dividing the input length by percent/100.
 * getProgress averages the two sub-effects and stop forwards to both. getDefaultParams2 returns a
 * copy of cachedParams, so changes made by a caller do not reach the cache.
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
import java.util.Locale;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

public final class ProgressEffectPanel implements EffectWorker, LocalizedModule {
    public static final String percentKey = StringDecoder.ds(new byte[]{});
    public static final String cachePathKey = StringDecoder.ds(new byte[]{});
    private static final String titleKey = StringDecoder.ds(new byte[]{});
    private static final String labelKey = StringDecoder.ds(new byte[]{});
    private WorkspaceManager host;
    private LocalizationManager strings;
    /**
     * Filled only by the host constructor, with the cache directory path; the static accessors
     * above expose it and valueLabel to code in this package.
     */
    private HashMap cachedParams;
    private LinearLayout rootView;
    private TextView valueLabel;
    private SeekBarHorizontal seekBar;
    private ProcessState state = ProcessState.NOT_STARTED;
    /**
     * Set to 100 only when apply finishes without either sub-effect reporting STOPPED.
     */
    private int[] doneProgress = new int[1];
    /**
     * Built on the first call to getDefaultLocalizedStrings and then shared by every instance.
     */
    private static HashMap defaultStrings = null;
    private Map params;
    private PitchShifterModule volumeEffect;
    private ControlEffect tempoEffect;
    private AudioBuffer audioData;

    /**
     * Leaves the host, localizer, cache map and views null, so getName and getDefaultParams2 need
     * an instance built with the host constructor.
     */
    public ProgressEffectPanel() {
    }

    static TextView getValueLabel(ProgressEffectPanel panel) {
        return panel.valueLabel;
    }

    static Map getCachedParams(ProgressEffectPanel panel) {
        return panel.cachedParams;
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
    public String getName() {
        return this.strings.getHeaderLabel(this, titleKey);
    }

    @Override
    public Map getDefaultParams2() {
        return new HashMap(this.cachedParams);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Map getDefaultLocalizedStrings() {
        if (defaultStrings == null) {
            HashMap headers = new HashMap();
            String title = StringDecoder.ds(new byte[]{});
            headers.put(titleKey, title);
            HashMap messages = new HashMap();
            String label = StringDecoder.ds(new byte[]{});
            messages.put(labelKey, label);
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

    @Override
    public int getProgress() {
        // Returns 0 until apply has created both sub-effects, then the integer average; for
        // example, 40 and 71 give 55.
        if (this.volumeEffect == null || this.tempoEffect == null) {
            return 0;
        }
        return (this.volumeEffect.getProgress() + this.tempoEffect.getProgress()) / 2;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void apply(Map params, TimeRange range, AudioBuffer audioData) {
        this.state = ProcessState.IN_PROCESS;
        this.audioData = audioData;
        if (range == null) {
            new TimeRange(0L, audioData.getSampleCount() - 1);
        }
        this.params = params;
        ProcessState startingState = ProcessState.STOPPING;
        ProcessState stoppedState = ProcessState.STOPPED;
        if (params != null) {
            float percent;
            String str = percentKey;
            // A missing percent counts as 100, which is a ratio of 1. The value is read with
            // parseInt, so a string such as "150.5" throws NumberFormatException. A percent of 0
            // skips both sub-effects.
            if (params.containsKey(str)) {
                percent = (float) Integer.parseInt((String) this.params.get(str));
            } else {
                percent = 100.0f;
            }
            if (percent != 0.0f) {
                this.volumeEffect = new PitchShifterModule();
                HashMap tempoParameters = new HashMap();
                // For example, percent 150 gives a ratio of 0.6667, formatted as "0.67", and
                // percent 50 gives "2.00"; Locale.US keeps the decimal separator a dot whatever
                // the device locale.
                float ratio = 100.0f / percent;
                tempoParameters.put(PitchShifterModule.ratioKey, String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(ratio)}));
                tempoParameters.put(PitchShifterModule.presetKey, "");
                this.tempoEffect = new ControlEffect();
                HashMap volumeParameters = new HashMap();
                Math.round(ratio * 100.0f);
                volumeParameters.put(ControlEffect.valueKey, (String) params.get(str));
                volumeParameters.put(ControlEffect.cachePathKey, (String) params.get(cachePathKey));
                // ControlEffect runs first and PitchShifterModule second, and both get a null
                // range and the whole buffer.
                this.tempoEffect.apply(volumeParameters, null, this.audioData);
                this.volumeEffect.apply(tempoParameters, null, this.audioData);
                // If either sub-effect ended STOPPED, the state becomes STOPPING and is turned
                // into STOPPED by the check after this block; otherwise the run is DONE.
                if (this.tempoEffect.getState() == stoppedState || this.volumeEffect.getState() == stoppedState) {
                    this.state = startingState;
                } else {
                    this.doneProgress[0] = 100;
                    this.state = ProcessState.DONE;
                }
            }
        }
        if (this.state == startingState) {
            this.state = stoppedState;
        }
    }

    @Override
    public EffectPair create(TimeRange range, Map params) {
        if (params != null) {
            String str = percentKey;
            if (params.containsKey(str)) {
                // Unlike apply, this parses the percent as a float. The initial range is an
                // unchanged clone, and the result keeps the start and divides the length. For
                // start 1000, length 3000 and percent 150, the factor is 1.5, the new length 2000
                // and the end 2999. The int cast truncates: 3000 / 0.7 gives 4285. Missing params
                // or a missing percent return null.
                float percentFloat = Float.parseFloat((String) params.get(str)) / 100.0f;
                TimeRange initialRange = range.clone();
                TimeRange resultRange = range.clone();
                resultRange.setEnd((resultRange.getStart() + ((long) ((int) (resultRange.getLength() / percentFloat)))) - 1);
                return new EffectPair(initialRange, resultRange);
            }
        }
        return null;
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
        // Stops whichever sub-effects exist, and the state becomes STOPPING even if apply was
        // never called.
        if (this.volumeEffect != null) {
            this.volumeEffect.stop();
        }
        if (this.tempoEffect != null) {
            this.tempoEffect.stop();
        }
        this.state = ProcessState.STOPPING;
    }

    @Override
    public boolean isParallelizable() {
        return false;
    }

    public ProgressEffectPanel(WorkspaceManager host) {
        this.host = host;
        this.strings = host.getLocalizer();
        if (this.host != null) {
            this.cachedParams = new HashMap();
            this.rootView = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.panel_effect_process);
            this.valueLabel = (TextView) this.rootView.findViewById(R.id.lblDuration);
            this.seekBar = (SeekBarHorizontal) this.rootView.findViewById(R.id.seek);
            this.seekBar.setMin(50);
            this.seekBar.setMax(300);
            this.seekBar.setChangeListener(new ValueLabelUpdater(this));
            this.seekBar.setValue(100);
            // The cache directory path is stored under the same key that apply passes on to
            // ControlEffect, so callers who start from these defaults supply it.
            String cachePath = WorkspaceManager.getHostContext().getCacheDir().getPath();
            this.cachedParams.put(cachePathKey, cachePath);
            ((TextView) this.rootView.findViewById(R.id.lblCaption)).setText(this.strings.getMessageLabel(this, labelKey));
        }
    }
}
