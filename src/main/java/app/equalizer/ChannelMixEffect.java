/*
 * Rewrites the two channels of an AudioBuffer in place over a time range, and builds an Android
 * panel for the effect's settings. apply reads string values from a parameter map and picks one of
 * two modes: a crossfeed that subtracts a share of each channel from the other, or a mode that
 * scales each channel by its own gain and reads the right channel from a sample offset that grows
 * with strength. apply writes progress and state as it runs, and getProgress and getState read
 * them back. stop sets a flag that the sample loop checks once per sample. The WorkspaceManager
 * constructor builds the views that restoreDefaults and the package-level accessors use.
 */
package app.equalizer;

import app.audio.ConfigurableModule;
import app.audio.EffectPair;
import app.audio.LocalizedModule;
import app.audio.LocalizationManager;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import processing.ProcessState;
import app.audio2.AudioBuffer;
import strings.StringDecoder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.R;

public final class ChannelMixEffect implements EffectWorker, ConfigurableModule, LocalizedModule {

    /**
     * Keys and values for the parameter map that apply reads and getDefaultParams fills. The
     * centered mode runs only when the value under modeKey equals modeOnValue.
     */
    public static final String modeKey = StringDecoder.ds(new byte[]{});
    public static final String modeDefault = StringDecoder.ds(new byte[]{});
    public static final String modeOnValue = StringDecoder.ds(new byte[]{});
    public static final String strengthKey = StringDecoder.ds(new byte[]{});
    public static final String leftGainKey = StringDecoder.ds(new byte[]{});
    public static final String rightGainKey = StringDecoder.ds(new byte[]{});

    private ScrollView panel;
    /**
     * Set to IN_PROCESS when apply starts. stop changes it to STOPPING, and apply ends by setting
     * STOPPED or DONE.
     */
    private ProcessState state;
    private AudioBuffer audio;

    /**
     * Percent of the range processed so far, from 0 to 100.
     */
    private int progress;
    private WorkspaceManager context;
    private TimeRange range;
    private Map params;

    private TextView topLabel;
    private TextView bottomLabel;

    private SeekBarHorizontal strengthSlider;
    private SeekBarHorizontal leftGainSlider;
    private SeekBarHorizontal rightGainSlider;
    private TextView leftHint;
    private TextView rightHint;
    private MyRadioButton firstRadio;
    private MyRadioButton secondRadio;

    private HashMap extras;
    private LocalizationManager resolver;
    private static HashMap localizedStringCache;
    /**
     * Keys used to look up labels in the message, dialog and header sections of the localization
     * maps.
     */
    private static final String titleKey = StringDecoder.ds(new byte[]{});
    private static final String subtitleKey = StringDecoder.ds(new byte[]{});
    private static final String topLabelKey = StringDecoder.ds(new byte[]{});
    private static final String bottomLabelKey = StringDecoder.ds(new byte[]{});
    private static final String firstRadioKey = StringDecoder.ds(new byte[]{});
    private static final String secondRadioKey = StringDecoder.ds(new byte[]{});
    private static final String moduleNameKey = StringDecoder.ds(new byte[]{});

    public ChannelMixEffect() {
    }

    @Override
    public final void apply(Map newParams, TimeRange newRange, AudioBuffer newAudio) {
        // The mode flag and every parameter are read fresh on each call, so nothing carries over
        // from an earlier run.
        this.state = ProcessState.IN_PROCESS;
        this.audio = newAudio;
        this.range = newRange;

        if (newRange == null) {
            // A null range means the whole buffer, from sample 0 through the last sample index.
            this.range = new TimeRange(0, audio.getSampleCount() - 1);
        }

        this.params = newParams;

        // Strength must be present and numeric, since Float.parseFloat throws on null or bad text.
        // It is divided by 200, so the slider's 0 to 100 becomes 0 to 0.5, and the default 50
        // becomes 0.25.
        float amount = (Float.parseFloat((String) params.get(strengthKey)) / 200.0f);
        float rightVol = 100.0f;
        // Either gain may be absent and then defaults to 100, which is unity once divided by 100
        // in the centered mode.
        if (this.params.containsKey(rightGainKey)) {
            rightVol = Float.parseFloat((String) this.params.get(rightGainKey));
        }
        float leftVol = 100.0f;
        if (this.params.containsKey(leftGainKey)) {
            leftVol = Float.parseFloat((String) this.params.get(leftGainKey));
        }
        boolean centered = false;
        if (this.params.containsKey(modeKey)
                && ((String) this.params.get(modeKey)).equals(modeOnValue)) {
            centered = true;
        }

        final ProcessState stopping = ProcessState.STOPPING;
        if (!centered) {
            this.progress = 0;
            // The crossfeed halves the amount again, so strength 50 ends up as 0.125.
            amount *= 0.5f;
            int i = (int) this.range.getStart();
            while (true) {
                // Samples run from the range start up to, but not including, the end index.
                // Reaching that point is the only way progress is set to 100.
                if (i >= this.range.getEnd()) {
                    this.progress = 100;
                    break;
                }
                // A stop request is checked once per sample, so the effect leaves processing
                // mid-range with the earlier samples already rewritten.
                if (this.state == stopping) {
                    break;
                }
                // The original left sample is saved because the next statement overwrites left
                // before right is computed from it.
                int temp = this.audio.getSample(0, i);
                // With amount 0.125, L=1000 and R=400, the new left is 0.875*1000 - 0.125*400 =
                // 825. The new right is 0.875*400 - 0.125*1000 = 225.
                this.audio.setSampleLong(0, i, (int) (
                        (1.0f - amount) * this.audio.getSample(0, i)
                        + amount * -1 * this.audio.getSample(1, i)));
                this.audio.setSampleLong(1, i, (int) (
                        (1.0f - amount) * this.audio.getSample(1, i)
                        + amount * (-1 * temp)));
                // With start 0, length 1000 and i 250, progress is 25.
                this.progress = (int) ((i - this.range.getStart()) * 100
                        / this.range.getLength());
                i++;
            }
        } else if (centered) {
            this.progress = 0;
            int sampleRate = this.audio.getSampleRate();
            // samples per millisecond
            float shiftScale = sampleRate / 1000.0f;
            leftVol = leftVol / 100.0f;
            rightVol = rightVol / 100.0f;
            // Strength acts as a delay of up to 15 ms, because amount tops out at 0.5. With
            // strength 50 and 44100 Hz, 30 * 0.25 * 44.1 = 330.75, which rounds to a shift of 331
            // samples.
            int sampleShift = Math.round(30.0f * amount * shiftScale);
            int i = (int) this.range.getStart();
            while (true) {
                // Stopping the shift short of the end keeps i + sampleShift below the end index,
                // so the right-channel read stays inside the range.
                long endBoundary = this.range.getEnd() - sampleShift;
                if (i >= endBoundary) {
                    this.progress = 100;
                    break;
                }
                if (this.state == stopping) {
                    break;
                }

                // Gains of 0 to 200 become factors of 0 to 2.0. For example, 150 turns a sample of
                // 1000 into 1500 before the int cast.
                this.audio.setSampleLong(0, i, (int) (leftVol * this.audio.getSample(0, i)));
                // Each right sample comes from sampleShift samples later, which moves the right
                // channel earlier relative to the left.
                this.audio.setSampleLong(1, i, (int)
                        (rightVol * this.audio.getSample(1, i + sampleShift)));

                this.progress = (int) ((i - this.range.getStart()) * 100
                        / this.range.getLength());
                i++;
            }
        }

        // STOPPED is reported only when the loop quit on a stop request. Otherwise the state is
        // DONE.
        if (this.state == stopping) {
            this.state = ProcessState.STOPPED;
        } else {
            this.state = ProcessState.DONE;
        }
    }

    @Override
    public final void stop() {
        this.state = ProcessState.STOPPING;
    }

    @Override
    public final EffectPair create(TimeRange newRange, Map currentParams) {
        // Both members of the returned pair share one copied range, since this effect reads and
        // writes the same samples.
        TimeRange range = new TimeRange(newRange.getStart(), newRange.getEnd());
        return new EffectPair(range, range);
    }

    @Override
    public final String getDescription() {
        return null;
    }

    @Override
    public final int getOverlap() {
        return 0;
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    @Override
    public final ProcessState getState() {
        return this.state;
    }

    @Override
    public final View getView() {
        return this.panel;
    }

    @Override
    public final boolean isParallelizable() {
        // Each call works only on the samples of its own range, with no lookahead past its end,
        // which matches an overlap of 0.
        return true;
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // The defaults are built on the first call and kept in a static map, so every instance
        // shares them. The maps are keyed by the LocalizationManager section names.
        if (localizedStringCache == null) {
            HashMap messages = new HashMap<>();
            messages.put(titleKey, StringDecoder.ds(new byte[]{}));
            messages.put(subtitleKey, StringDecoder.ds(new byte[]{}));
            messages.put(topLabelKey, StringDecoder.ds(new byte[]{}));
            messages.put(bottomLabelKey, StringDecoder.ds(new byte[]{}));
            HashMap headers = new HashMap();
            headers.put(moduleNameKey, StringDecoder.ds(new byte[]{}));
            HashMap dialogs = new HashMap();
            dialogs.put(firstRadioKey, StringDecoder.ds(new byte[]{}));
            dialogs.put(secondRadioKey, StringDecoder.ds(new byte[]{}));
            localizedStringCache = new HashMap();
            localizedStringCache.put(LocalizationManager.MESSAGE_SECTION, messages);
            localizedStringCache.put(LocalizationManager.DIALOG_SECTION, dialogs);
            localizedStringCache.put(LocalizationManager.HEADER_SECTION, headers);
        }
        return localizedStringCache;
    }

    @Override
    public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final Map getDefaultParams() {
        // Values are stored as strings because apply parses them with Float.parseFloat.
        Map map = new HashMap();
        map.put(modeKey, modeDefault);
        map.put(strengthKey, "50");
        map.put(leftGainKey, "100");
        map.put(rightGainKey, "100");
        return map;
    }

    @Override
    public final Map getDefaultParams2() {
        // Returns a copy, so callers cannot change the extras map through the result.
        return new HashMap(extras);
    }

    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    public final Map getParams() {
        return null;
    }

    @Override
    public final String getName() {
        return resolver.getHeaderLabel(this, moduleNameKey);
    }

    @Override
    public final void setParams(Map newParams) {
    }

    @Override
    public final String getModuleName() {
        return getLocalizationModuleName();
    }

    /**
     * This resets the panel to the state the constructor leaves it in. It needs the views built by
     * the WorkspaceManager constructor, because the no-argument constructor leaves them null.
     */
    @Override
    public final void restoreDefaults() {
        this.firstRadio.setChecked(true);
        // The mode goes back to its default in the extras map that getDefaultParams2 copies.
        this.extras.put(modeKey, modeDefault);
        this.strengthSlider.setValue(50);
        this.leftGainSlider.setValue(100);
        this.rightGainSlider.setValue(100);
        // Dimming the labels and disabling the gain sliders marks the gain controls as inactive
        // while the first option is checked.
        this.topLabel.setAlpha(0.5f);
        this.bottomLabel.setAlpha(0.5f);
        this.leftGainSlider.setEnabled(false);
        this.rightGainSlider.setEnabled(false);
        this.leftHint.setAlpha(0.5f);
        this.rightHint.setAlpha(0.5f);
    }

    public ChannelMixEffect(final WorkspaceManager manager) {
        this.context = manager;
        this.resolver = this.context.getLocalizer();
        this.extras = new HashMap();
        Context hostContext = WorkspaceManager.getHostContext();
        this.panel = new ScrollView(hostContext);

        // The getClass call throws NullPointerException if the manager is null, before the layout
        // is inflated.
        this.context.getClass();
        WorkspaceManager m = this.context;
        LinearLayout layout = (LinearLayout) m.inflateLayout(	R.layout.channel_mix);

        // The inflated layout becomes the ScrollView's child, and getView hands out that
        // ScrollView.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(p);
        this.panel.addView(layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.panel.setLayoutParams(params);
        this.panel.setBackgroundResource(	R.drawable.effect_panel_background);

        TextView title = (TextView) layout.findViewById(	R.id.channel_mix_title);
        title.setText(this.resolver.getMessageLabel(this, titleKey));

        TextView subtitle = (TextView) layout.findViewById(	R.id.channel_mix_subtitle);
        subtitle.setText(this.resolver.getMessageLabel(this, subtitleKey));

        this.topLabel = (TextView) layout.findViewById(	R.id.channel_mix_top_label);
        this.topLabel.setText(this.resolver.getMessageLabel(this, topLabelKey));

        this.bottomLabel = (TextView) layout.findViewById(	R.id.channel_mix_bottom_label);
        this.bottomLabel.setText(this.resolver.getMessageLabel(this, bottomLabelKey));

        this.firstRadio = (MyRadioButton) layout.findViewById(	R.id.channel_mix_first_radio);

        this.secondRadio = (MyRadioButton) layout.findViewById(	R.id.channel_mix_second_radio);

        TextView radioDesc = (TextView) layout.findViewById(	R.id.channel_mix_strength_value);

        this.leftHint = (TextView) layout.findViewById(	R.id.channel_mix_left_hint);

        this.rightHint = (TextView) layout.findViewById(	R.id.channel_mix_right_hint);

        // The index passed to each listener tells which radio button was clicked.
        this.firstRadio.setOnClickListener(new AlphaClickListener(this, 0));
        this.secondRadio.setOnClickListener(new AlphaClickListener(this, 1));

        this.strengthSlider = (SeekBarHorizontal) layout.findViewById(	R.id.channel_mix_strength_bar);

        // Strength runs from 0 to 100 in steps of 1, which apply turns into a mixing amount of 0
        // to 0.5.
        this.strengthSlider.setMax(100);
        this.strengthSlider.setMin(0);
        this.strengthSlider.setStep(1);
        this.strengthSlider.setValue(20);
        this.strengthSlider.setChangeListener(new ValueTextListener(this, radioDesc, 1));

        this.leftGainSlider = (SeekBarHorizontal) layout.findViewById(	R.id.channel_mix_left_bar);

        // The gain sliders run from 0 to 200 percent, which apply turns into factors of 0 to 2.0
        // in the centered mode.
        this.leftGainSlider.setMax(200);
        this.leftGainSlider.setMin(0);
        this.leftGainSlider.setValue(100);
        this.leftGainSlider.setStep(1);
        this.leftGainSlider.setChangeListener(new PercentTextListener(this, 0));

        this.rightGainSlider = (SeekBarHorizontal) layout.findViewById(	R.id.channel_mix_right_bar);

        this.rightGainSlider.setMax(200);
        this.rightGainSlider.setMin(0);
        this.rightGainSlider.setValue(100);
        this.rightGainSlider.setStep(1);
        this.rightGainSlider.setChangeListener(new PercentTextListener(this, 1));

        // The first option is checked and strength set to 50 only after the listeners are
        // attached.
        this.firstRadio.setChecked(true);
        this.strengthSlider.setValue(50);

        this.secondRadio.setText(this.resolver.getDialogLabel(this, secondRadioKey));
        this.firstRadio.setText(this.resolver.getDialogLabel(this, firstRadioKey));

        // The first option was just checked, so this always dims the gain controls, giving the
        // same starting state that restoreDefaults restores.
        if (this.firstRadio.isChecked()) {
            this.topLabel.setAlpha(0.5f);
            this.bottomLabel.setAlpha(0.5f);
            this.leftGainSlider.setEnabled(false);
            this.rightGainSlider.setEnabled(false);
            this.leftHint.setAlpha(0.5f);
            this.rightHint.setAlpha(0.5f);
        }
    }

    /**
     * These static accessors let other classes in the package read and update the panel's private
     * views and the extras map, given an instance.
     */
    static Map getExtras(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.extras;
    }

    static TextView getTopLabel(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.topLabel;
    }

    static TextView getBottomLabel(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.bottomLabel;
    }

    static TextView getLeftHint(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.leftHint;
    }

    static TextView getRightHint(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.rightHint;
    }

    static SeekBarHorizontal getLeftGainSlider(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.leftGainSlider;
    }

    static SeekBarHorizontal getRightGainSlider(final ChannelMixEffect channelMixEffect) {
        return channelMixEffect.rightGainSlider;
    }
}
