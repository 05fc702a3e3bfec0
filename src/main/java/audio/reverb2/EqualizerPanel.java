/*
 * Delay-and-mix effect with its settings panel: apply() blends each channel of an AudioBuffer, in
 * place, with a copy of itself shifted by a per-channel delay in milliseconds, weighted by a
 * per-channel mix percentage. The constructor inflates the panel, sets up four seek bars (two
 * delays, two mix ratios) and fills a map of five named presets, the default one of which seeds
 * the active parameter map. The host polls progress and state while apply() runs, and stop()
 * raises a STOPPING flag that apply() checks before every sample. Package-level static accessors
 * expose the private views, localizer and active parameters to other classes in the package.
 */
package audio.reverb2;

import app.audio.ConfigurableModule;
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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.R;

public final class EqualizerPanel implements EffectWorker, ConfigurableModule, LocalizedModule {
    /**
     * Key of channel 0's delay in milliseconds within the parameter maps.
     */
    public static final String lowLevelKey = StringDecoder.ds(new byte[] {});

    /**
     * Key of channel 1's delay in milliseconds; apply() reads it only when the buffer has a second
     * channel.
     */
    public static final String highLevelKey = StringDecoder.ds(new byte[] {});

    /**
     * Key of channel 0's mix percentage.
     */
    public static final String lowRatioKey = StringDecoder.ds(new byte[] {});

    /**
     * Key of channel 1's mix percentage.
     */
    public static final String highRatioKey = StringDecoder.ds(new byte[] {});
    /**
     * Header-section key of the localized effect name that getName returns.
     */
    private static final String titleKey = StringDecoder.ds(new byte[] {});
    private static final String label1Key = StringDecoder.ds(new byte[] {});
    private static final String label2Key = StringDecoder.ds(new byte[] {});
    private static final String label3Key = StringDecoder.ds(new byte[] {});
    private static final String label4Key = StringDecoder.ds(new byte[] {});
    /**
     * Footer-section keys naming the five presets; the default one also seeds activeParams and
     * gives getDescription its text.
     */
    private static final String defaultPresetKey = StringDecoder.ds(new byte[] {});
    private static final String presetKeyA = StringDecoder.ds(new byte[] {});
    private static final String presetKeyB = StringDecoder.ds(new byte[] {});
    private static final String presetKeyC = StringDecoder.ds(new byte[] {});
    private static final String presetKeyD = StringDecoder.ds(new byte[] {});
    /**
     * Parameter map of the latest apply() call; its values must be integer strings.
     */
    private Map params;
    private int progress;
    /**
     * Range being processed; apply() replaces a null range with the whole buffer.
     */
    private TimeRange timeRange;
    private AudioBuffer samples;
    /**
     * Block length in samples for apply()'s one-second chunks and progress steps; the delay offset
     * uses the buffer's own sample rate instead.
     */
    private int sampleRate=44100;
    private WorkspaceManager host;
    private LocalizationManager localizer;
    private ScrollView scrollContainer;
    /**
     * Current settings, started as a copy of the default preset and handed out directly by
     * getActiveParams and as a copy by getDefaultParams2.
     */
    private HashMap activeParams;
    private SeekBarHorizontal lowLevelBar;
    private SeekBarHorizontal highLevelBar;
    private SeekBarHorizontal lowRatioBar;
    private SeekBarHorizontal highRatioBar;
    private TextView lowLevelValue;
    private TextView highLevelValue;
    private TextView lowRatioValue;
    private TextView highRatioValue;
    private TableLayout presetTable;
    private TextView extraLabel;
    /**
     * NOT_STARTED until apply() sets IN_PROCESS, STOPPING after stop(), then DONE or STOPPED when
     * apply() returns.
     */
    private ProcessState state = ProcessState.NOT_STARTED;
    /**
     * Localized default strings, built on the first getDefaultLocalizedStrings call and then
     * shared by every instance.
     */
    private static HashMap defaultLocalized;
    /**
     * Localized preset name to a map of the four parameter keys.
     */
    private HashMap presets = new  HashMap();

    @Override
    public final String getName() {
        return localizer.getHeaderLabel(this, titleKey);
    }

    @Override
    public final int getOverlap() {
        return 0;
    }

    @Override
    public final EffectPair create(TimeRange range, Map parameters) {
        // Both members of the pair are separate clones of one copy carrying range's start and end.
        TimeRange copy = new TimeRange(range.getStart(), range.getEnd());
        return new EffectPair(copy.clone(), copy.clone());
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    @Override
    public final String getModuleName() {
        return getLocalizationModuleName();
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[] {});
    }

    @Override
    public final ProcessState getState() {
        return state;
    }

    @Override
    public final Exception getError() {
        // No error is ever recorded in this class, so this is always null.
        return null;
    }

    @Override
    public final View getView() {
        // The scroll view built in the WorkspaceManager constructor; null for an instance made
        // with the no-argument constructor.
        return scrollContainer;
    }

    /**
     * Leaves host, localizer and every view null, so getName, getView and the bar setters need the
     * other constructor.
     */
    public EqualizerPanel() {}

    /**
     * Static accessors let other classes in the package reach this panel's private views,
     * localizer and active parameter map.
     */
    static TextView getLowLevelValue(EqualizerPanel panel) {
        return panel.lowLevelValue;
    }

    static TextView getHighLevelValue(EqualizerPanel panel) {
        return panel.highLevelValue;
    }

    static TextView getLowRatioValue(EqualizerPanel panel) {
        return panel.lowRatioValue;
    }

    /**
     * Overwrites samples in place and returns only when every channel is processed or a stop
     * request is seen, recording the outcome in state.
     */
    @Override
    public final void apply(Map params, TimeRange timeRange, AudioBuffer samples) {
        this.params = params;
        this.timeRange = timeRange;
        this.samples = samples;
        this.state = ProcessState.IN_PROCESS;

        int channel;
        // The parameter is tested but the field is assigned, and later code reads only the field;
        // a null range becomes 0 to sampleCount-1.
        if (timeRange == null) {
            this.timeRange = new TimeRange(0L, samples.getSampleCount() - 1);
        }

        // One delay and one mix per channel; unset entries stay 0, so a third or later channel
        // gets delay 0 and mix 0, leaving dry at 1.
        int[] delays = new int[samples.getChannels()];
        int[] mixes = new int[samples.getChannels()];

        // Values arrive as strings parsed by Integer.parseInt: a missing key keeps 0, a
        // non-numeric value throws NumberFormatException.
        if (this.params.containsKey(lowLevelKey)) {
            delays[0] = Integer.parseInt((String) this.params.get(lowLevelKey));
        }

        if (delays.length > 1 && this.params.containsKey(highLevelKey)) {
            delays[1] = Integer.parseInt((String) this.params.get(highLevelKey));
        }

        if (this.params.containsKey(lowRatioKey)) {
            mixes[0] = Integer.parseInt((String) this.params.get(lowRatioKey));
        }

        if (mixes.length > 1 && this.params.containsKey(highRatioKey)) {
            mixes[1] = Integer.parseInt((String) this.params.get(highRatioKey));
        }

        ProcessState stopping = ProcessState.STOPPING;
        // Each channel is mixed with a copy of itself shifted by the channel's delay,
        // processed one second of samples at a time, then the remaining samples. A sample whose
        // shifted copy would fall outside the range is left as it is.
        for (channel = 0; channel < samples.getChannels(); ++channel) {
            int delayMs = delays[channel];
            int mixPercent = mixes[channel];
            // Whole blocks of 44100 samples plus the leftover: a range length of 100000 gives 2
            // blocks and 11800 remaining.
            int seconds = (int) this.timeRange.getLength() / this.sampleRate;
            int remainder = (int) this.timeRange.getLength() % this.sampleRate;
            // The percentage splits into weights summing to 1: 75 gives wet 0.75 and dry 0.25.
            float wet = (float) mixPercent / 100.0F;
            float dry = 1.0F - wet;
            // Delay in samples at the buffer's rate with the sign dropped, the sign only choosing
            // direction: 120 ms at 44100 Hz is round(5292.0) = 5292.
            int offset = Math.round((float) Math.abs(delayMs) * samples.getSampleRate() / 1000.0F);

            int tailPosition;
            // Labelled block so a stop request leaves every nested loop at once and skips setting
            // progress to 100.
            process:
            {
                for (int second = 0; second < seconds; ++second) {
                    int position;
                    int source;
                    // A positive delay mixes in the sample offset earlier; walking each block
                    // downward means that earlier source has not been overwritten yet when it is
                    // read.
                    if (delayMs > 0) {
                        // Block number second runs from end-44100*second down to just above
                        // end-44100*(second+1), and stops above start+offset so the source never
                        // falls before start.
                        for (position = (int) this.timeRange.getEnd() - this.sampleRate * second; (long)position > this.timeRange.getEnd() - (long)(second * this.sampleRate) - (long) this.sampleRate && position > this.timeRange.getStart() + offset; --position) {
                            if (this.state == stopping) {
                                break process;
                            }

                            source = position - offset;
                            // With wet 0.75, sample 1000 and source 200 give 250 + 150 = 400; the
                            // cast to long truncates toward zero.
                            float mixed = dry * (float) samples.getSample(channel, position) + wet * (float) samples.getSample(channel, source);
                            samples.setSampleLong(channel, position, (long) mixed);
                        }
                    } else {
                        // Stops below end-offset so the source stays below end.
                        for (position = (int) this.timeRange.getStart() + this.sampleRate * second; (long)position < this.timeRange.getStart() + (long)(second * this.sampleRate) + (long) this.sampleRate && position < this.timeRange.getEnd() - offset; ++position) {
                            if (this.state == stopping) {
                                break process;
                            }

                            source = position + offset;
                            float mixed = dry * (float) samples.getSample(channel, position) + wet * (float) samples.getSample(channel, source);
                            samples.setSampleLong(channel, position, (long) mixed);
                        }
                    }

                    // Progress splits 100 evenly across channels: with 2 channels, channel 1 at
                    // block index 5 of 10 gives 50 + 50*5/10 = 75.
                    float channelProgress = 100.0F / (float) samples.getChannels() * (float) channel;
                    this.progress = (int) (channelProgress + 100.0F / (float) samples.getChannels() * (float) second / (float) seconds);
                }

                // Leftover samples that do not fill a whole block are handled after the blocks.
                if (remainder > 0) {
                    if (delayMs > 0) {
                        // Positive delay: walks down from start+remainder to just above
                        // start+offset, again high to low so sources are still unmixed.
                        for (tailPosition = (int) this.timeRange.getStart() + remainder; tailPosition > this.timeRange.getStart() + offset; --tailPosition) {
                            if (this.state == stopping) {
                                break process;
                            }

                            int source = tailPosition - offset;
                            float mixed = dry * (float) samples.getSample(channel, tailPosition) + wet * (float) samples.getSample(channel, source);
                            samples.setSampleLong(channel, tailPosition, (long) mixed);
                        }
                    } else {
                        // Zero or negative delay: walks up from end-remainder to just below
                        // end-offset.
                        for (tailPosition = (int) this.timeRange.getEnd() - remainder; (long) tailPosition < this.timeRange.getEnd() - offset; ++tailPosition) {
                            if (this.state == stopping) {
                                break process;
                            }

                            int source = tailPosition + offset;
                            float mixed = dry * (float) samples.getSample(channel, tailPosition) + wet * (float) samples.getSample(channel, source);
                            samples.setSampleLong(channel, tailPosition, (long) mixed);
                        }
                    }
                }

                // Reached only when the channel finished without a stop.
                this.progress = 100;
            }

            // A stop ends the channel loop early, leaving channel below the channel count.
            if (this.state == stopping) {
                break;
            }
        }

        // Only a full pass over every channel counts as DONE; a stopped run leaves channel short
        // and ends as STOPPED.
        if (channel >= samples.getChannels()) {
            this.state = ProcessState.DONE;
        }

        if (this.state == stopping) {
            this.state = ProcessState.STOPPED;
        }
    }

    /**
     * A new HashMap holding the current active values, so changing the result leaves activeParams
     * as it is.
     */
    @Override
    public final Map getDefaultParams2() {
        return new HashMap(activeParams);
    }

    @Override
    public final void restoreDefaults() {
        // Only the bars are set here; this method does not touch activeParams.
        Map defaults = getDefaultParams();
        lowLevelBar.setValue(Integer.parseInt((String) defaults.get(lowLevelKey)));

        highLevelBar.setValue(Integer.parseInt((String) defaults.get(highLevelKey)));

        lowRatioBar.setValue(Integer.parseInt((String) defaults.get(lowRatioKey)));

        highRatioBar.setValue(Integer.parseInt((String) defaults.get(highRatioKey)));
    }

    /**
     * Needs a host for the localizer, layout inflation and session sample rate; presets are filled
     * first because activeParams is copied from the default one.
     */
    public EqualizerPanel(WorkspaceManager host) {
        this.host = host;
        localizer = host.getLocalizer();
        // Each preset gives delay (ms) and mix (%) for two channels; the default gives channel 0
        // 120 ms at 75% and channel 1 180 ms at 65%, the values getDefaultParams returns.
        HashMap tripleSpeed = new HashMap();
        tripleSpeed.put(lowLevelKey, "120");
        tripleSpeed.put(lowRatioKey, "75");
        tripleSpeed.put(highLevelKey, "180");
        tripleSpeed.put(highRatioKey, "65");
        HashMap doubleSpeed = new HashMap();
        doubleSpeed.put(lowLevelKey, "120");
        doubleSpeed.put(lowRatioKey, "65");
        doubleSpeed.put(highLevelKey, "0");
        doubleSpeed.put(highRatioKey, "100");
        HashMap reverse = new HashMap();
        reverse.put(lowLevelKey, "60");
        reverse.put(lowRatioKey, "75");
        reverse.put(highLevelKey, "65");
        reverse.put(highRatioKey, "65");
        HashMap echo = new HashMap();
        // A negative delay makes channel 0 mix in later samples instead of earlier ones.
        echo.put(lowLevelKey, "-200");
        echo.put(lowRatioKey, "60");
        echo.put(highLevelKey, "200");
        echo.put(highRatioKey, "60");
        HashMap threeEffects = new HashMap();
        threeEffects.put(lowLevelKey, "110");
        threeEffects.put(lowRatioKey, "24");
        threeEffects.put(highLevelKey, "127");
        threeEffects.put(highRatioKey, "23");
        // Keyed by localized footer labels, so two equal labels would leave only the last preset
        // put under that name.
        presets.put(localizer.getFooterLabel(this, defaultPresetKey), tripleSpeed);
        presets.put(localizer.getFooterLabel(this, presetKeyA), doubleSpeed);
        presets.put(localizer.getFooterLabel(this, presetKeyB), reverse);
        presets.put(localizer.getFooterLabel(this, presetKeyC), echo);
        presets.put(localizer.getFooterLabel(this, presetKeyD), threeEffects);
        scrollContainer = new ScrollView(WorkspaceManager.getHostContext());
        LinearLayout panel = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.reverb_equalizer_panel);
        activeParams = new HashMap();
        // Entries are copied, so later edits to activeParams leave the preset map unchanged.
        activeParams.putAll((Map) (presets.get(localizer.getFooterLabel(this, defaultPresetKey))));
        lowLevelBar = (SeekBarHorizontal) panel.findViewById(R.id.reverb_eq_low_level_bar);
        highLevelBar = (SeekBarHorizontal) panel.findViewById(R.id.reverb_eq_high_level_bar);
        lowRatioBar = (SeekBarHorizontal) panel.findViewById(R.id.reverb_eq_low_ratio_bar);
        highRatioBar = (SeekBarHorizontal) panel.findViewById(R.id.reverb_eq_high_ratio_bar);
        presetTable = (TableLayout) panel.findViewById(R.id.reverb_eq_second_table);
        lowLevelValue = (TextView) panel.findViewById(R.id.reverb_eq_low_level_title);
        highLevelValue = (TextView) panel.findViewById(R.id.reverb_eq_low_ratio_title);
        lowRatioValue = (TextView) panel.findViewById(R.id.reverb_eq_high_level_title);
        highRatioValue = (TextView) panel.findViewById(R.id.reverb_eq_high_ratio_title);
        extraLabel = (TextView) panel.findViewById(R.id.reverb_eq_extra_label);
        // Delay bars span -500 to 500 ms, mix bars 0 to 100 %.
        lowLevelBar.setMin(-500);
        lowLevelBar.setMax(500);
        highLevelBar.setMin(-500);
        highLevelBar.setMax(500);
        lowRatioBar.setMin(0);
        lowRatioBar.setMax(100);
        highRatioBar.setMin(0);
        highRatioBar.setMax(100);
        // Each bar gets a listener built with this panel and its own index: 0 low level, 1 high
        // level, 2 low ratio, 3 high ratio.
        lowLevelBar.setChangeListener(new ConversionResult(this, 0));
        highLevelBar.setChangeListener(new ConversionResult(this, 1));
        lowRatioBar.setChangeListener(new ConversionResult(this, 2));
        highRatioBar.setChangeListener(new ConversionResult(this, 3));
        scrollContainer.addView(panel);
        scrollContainer.setBackgroundResource(R.drawable.effect_panel_background);
        // When the session's sample rate reads 1, the preset table and extra label are hidden.
        if (host.getPresetManager().getAudioSession().getSampleRate() == 1) {
            presetTable.setVisibility(View.GONE);
            extraLabel.setVisibility(View.GONE);
        }

        ((TextView) panel.findViewById(R.id.reverb_eq_high_ratio_value))
                .setText(localizer.getMessageLabel(this, label1Key));
        ((TextView) panel.findViewById(R.id.reverb_eq_extra_label))
                .setText(localizer.getMessageLabel(this, label2Key));
        ((TextView) panel.findViewById(R.id.reverb_eq_title))
                .setText(localizer.getMessageLabel(this, label3Key));
        ((TextView) panel.findViewById(R.id.reverb_eq_low_level_value))
                .setText(localizer.getMessageLabel(this, label3Key));
        ((TextView) panel.findViewById(R.id.reverb_eq_low_ratio_value))
                .setText(localizer.getMessageLabel(this, label4Key));
        ((TextView) panel.findViewById(R.id.reverb_eq_high_level_value))
                .setText(localizer.getMessageLabel(this, label4Key));

    }

    @Override
    public final void stop() {
        // Only raises the flag; apply() checks it before every sample and turns it into STOPPED
        // once it exits.
        this.state = ProcessState.STOPPING;
    }

    static LocalizationManager getSettings(EqualizerPanel panel) {
        return panel.localizer;
    }

    static SeekBarHorizontal getHighLevelBar(EqualizerPanel panel) {
        return panel.highLevelBar;
    }

    static SeekBarHorizontal getLowRatioBar(EqualizerPanel panel) {
        return panel.lowRatioBar;
    }

    static SeekBarHorizontal getHighRatioBar(EqualizerPanel panel) {
        return panel.highRatioBar;
    }

    static TextView getHighRatioValue(EqualizerPanel panel) {
        return panel.highRatioValue;
    }

    static HashMap getActiveParams(EqualizerPanel panel) {
        return panel.activeParams;
    }

    @Override
    public final String getDescription() {
        // Uses the localized name of the default preset.
        return localizer.getFooterLabel(this, defaultPresetKey);
    }

    static SeekBarHorizontal getLowLevelBar(EqualizerPanel panel) {
        return panel.lowLevelBar;
    }

    @Override
    public final Map getDefaultParams() {
        // A fresh map on every call, holding the default preset's values as strings.
        Map defaults = new HashMap();
        defaults.put(lowLevelKey, "120");

        defaults.put(highLevelKey, "180");

        defaults.put(lowRatioKey, "75");

        defaults.put(highRatioKey, "65");

        return defaults;
    }

    @Override
    public final void setParams(Map savedParams) {
        // Each of the four keys must map to an integer string; a missing key makes parseInt(null)
        // throw NumberFormatException.
        lowLevelBar.setValue(Integer.parseInt((String) savedParams.get(lowLevelKey)));
        highLevelBar.setValue(Integer.parseInt((String) savedParams.get(highLevelKey)));
        lowRatioBar.setValue(Integer.parseInt((String) savedParams.get(lowRatioKey)));
        highRatioBar.setValue(Integer.parseInt((String) savedParams.get(highRatioKey)));
    }

    @Override
    public final boolean isParallelizable() {
        return false;
    }

    @Override
    public final Map getParams() {
        // Returns the preset map itself, localized preset name to parameter map, not the current
        // values.
        return presets;
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Built on the first call and cached in the static field, so every later call on any
        // instance returns the same map.
        if (defaultLocalized == null) {
            HashMap header = new HashMap();
            String title = StringDecoder.ds(new byte[] {});
            header.put(titleKey, title);
            HashMap message = new HashMap();
            message.put(label1Key, StringDecoder.ds(new byte[] {}));
            message.put(label2Key, StringDecoder.ds(new byte[] {}));
            message.put(label3Key, StringDecoder.ds(new byte[] {}));
            String label4 = StringDecoder.ds(new byte[] {});
            message.put(label4Key, label4);
            HashMap footer = new HashMap();
            footer.put(defaultPresetKey, StringDecoder.ds(new byte[] {}));
            footer.put(presetKeyA, StringDecoder.ds(new byte[] {}));
            footer.put(presetKeyB, StringDecoder.ds(new byte[] {}));
            footer.put(presetKeyC, StringDecoder.ds(new byte[] {}));
            String presetD = StringDecoder.ds(new byte[] {});
            footer.put(presetKeyD, presetD);
            defaultLocalized = new HashMap();
            // Three sections keyed by the LocalizationManager constants: header holds the title,
            // message the four labels, footer the five preset names.
            defaultLocalized.put(LocalizationManager.HEADER_SECTION, header);
            defaultLocalized.put(LocalizationManager.MESSAGE_SECTION, message);
            defaultLocalized.put(LocalizationManager.FOOTER_SECTION, footer);
        }

        return defaultLocalized;
    }

}
