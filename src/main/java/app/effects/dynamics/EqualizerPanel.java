/*
 * Builds an eight-band equalizer settings view and applies a gain effect to audio samples.
 * setupViews inflates the layout into rootView, fills the band arrays by index, and wires the
 * sliders, captions and enable checkbox to listeners that receive this panel. apply reads decibel
 * values from the parameter map, either one global value or one per channel, and scales each
 * sample of the range in place in the buffer. The state moves from NOT_STARTED to IN_PROCESS, then
 * to DONE, or to STOPPED after stop() is called. Package-level static accessors expose the panel's
 * views and settings, given the owning panel.
 */
package app.effects.dynamics;

import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio.effect.SpectralEffect;
import app.audio2.AudioBuffer;
import app.help.FormatUtils;
import app.help.ResultCallback;


import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import strings.StringDecoder;

import processing.ProcessState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.graph.PeakEditor;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

import util.empty.EmptyArrays;

public final class EqualizerPanel implements EffectWorker, LocalizedModule, ResultCallback{
    private LinearLayout rootView;
    PeakEditor peakEditor;
    MyCheckBox enableCheckBox;
    WorkspaceManager host;
    LocalizationManager resources;
    private TimeRange range;
    private AudioBuffer audioData;
    private ProcessState state;
    /**
     * Shared by all panels and built once, on the first getDefaultLocalizedStrings call; maps each
     * localization section to its own map from string key to default text.
     */
    private static HashMap localizedStringCache;
    /**
     * Slot i of bandSeekBars, bandValueLabels and bandRows belongs to the same band row; the
     * constructor allocates all three with eight slots and setupViews fills them.
     */
    SeekBarHorizontal[] bandSeekBars;
    TextView[] bandValueLabels;
    RelativeLayout[] bandRows;
    /**
     * Percentage from 0 to 100 that apply updates after each sample and getProgress returns.
     */
    private int progress;
    /**
     * When this key is present in the map passed to apply, one gain is used for every channel;
     * otherwise apply looks up bandKeyPrefix followed by the channel index.
     */
    public final static String globalKey =
            StringDecoder.ds(new byte[]{});
    public final static String bandKeyPrefix =
            StringDecoder.ds(new byte[]{});
    private final static String titleKey =
            StringDecoder.ds(new byte[]{});
    final static String bandLabelKey =
            StringDecoder.ds(new byte[]{});
    final static String gainKey =
            StringDecoder.ds(new byte[]{});
    private final static String hintKey =
            StringDecoder.ds(new byte[]{});
    private Map parameters;
    /**
     * Default parameters; getDefaultParams2 returns a new map built from them, and setupViews
     * stores globalKey as "0" here.
     */
    HashMap presetValues;

    /**
     * Builds no views and leaves host and resources unset, while setupViews and getName read those
     * fields.
     */
    public EqualizerPanel() {
        parameters = new HashMap();
        presetValues = new HashMap();
        state = ProcessState.NOT_STARTED;
        bandSeekBars = new SeekBarHorizontal[8];
        bandValueLabels = new TextView[8];
        bandRows = new RelativeLayout[8];
    }

    /**
     * Takes the localizer from the host before setupViews runs, because setupViews reads resources
     * for every caption.
     */
    public EqualizerPanel(WorkspaceManager host) {
        this();
        this.host = host;
        resources = host.getLocalizer();
        setupViews();
    }

    /**
     * Rebuilds the whole view tree, replacing rootView and every entry of the band arrays;
     * setupViews uses the host held in the field, not this argument.
     */
    @Override
    public void onResult(WorkspaceManager host) {
        setupViews();
    }
    private void setupViews() {
        // With this default, parameters taken from getDefaultParams2 select the single-gain path
        // in apply with a value of 0.
        presetValues.put(globalKey, "0");
        rootView =
                (LinearLayout) host.inflateLayout(R.layout.effect_equalizer_panel);
        rootView.setBackgroundResource(R.drawable.rectangle_panel_background);
        peakEditor = rootView.findViewById(R.id.eqPeakEditor);
        peakEditor.setAudioSource(host.getPresetManager().getAudioSession());
        peakEditor.addOnLayoutChangeListener(new PeakEditorLayoutListener(this));

        enableCheckBox = rootView.findViewById(R.id.enableCheckBox);
        bandSeekBars[0] = rootView.findViewById(R.id.echoseekBar1);
        bandSeekBars[1] = rootView.findViewById(R.id.echoseekBar2);
        bandSeekBars[2] = rootView.findViewById(R.id.echoseekBar3);
        bandSeekBars[3] = rootView.findViewById(R.id.echoseekBar4);
        bandSeekBars[4] = rootView.findViewById(R.id.echoseekBar5);
        bandSeekBars[5] = rootView.findViewById(R.id.echoseekBar6);
        bandSeekBars[6] = rootView.findViewById(R.id.echoseekBar7);
        bandSeekBars[7] = rootView.findViewById(R.id.echoseekBar8);
        bandValueLabels[0] = rootView.findViewById(R.id.equalizerChannel1);
        bandValueLabels[1] = rootView.findViewById(R.id.equalizerChannel2);
        bandValueLabels[2] = rootView.findViewById(R.id.equalizerChannel3);
        bandValueLabels[3] = rootView.findViewById(R.id.equalizerChannel4);
        bandValueLabels[4] = rootView.findViewById(R.id.equalizerChannel5);
        bandValueLabels[5] = rootView.findViewById(R.id.equalizerChannel6);
        bandValueLabels[6] = rootView.findViewById(R.id.equalizerChannel7);
        bandValueLabels[7] = rootView.findViewById(R.id.equalizerChannel8);
        bandRows[0] = rootView.findViewById(R.id.equalizerRow1);
        bandRows[1] = rootView.findViewById(R.id.equalizerRow2);
        bandRows[2] = rootView.findViewById(R.id.equalizerRow3);
        bandRows[3] = rootView.findViewById(R.id.equalizerRow4);
        bandRows[4] = rootView.findViewById(R.id.equalizerRow5);
        bandRows[5] = rootView.findViewById(R.id.equalizerRow6);
        bandRows[6] = rootView.findViewById(R.id.equalizerRow7);
        bandRows[7] = rootView.findViewById(R.id.equalizerRow8);

        // Each of the eight sliders spans -12 to 12 and starts at the midpoint 0.
        for (SeekBarHorizontal bar : bandSeekBars) {
            bar.setMin(-12);
            bar.setMax(12);
            bar.setValue(0);
        }
        bandSeekBars[0].setChangeListener(new ProgressTextUpdater(6, this));
        for (int i = 1; i < host.getPresetManager().getAudioSession().getSampleRate(); i++) {
            bandSeekBars[i].setChangeListener(new SliderValueListener(this, i));
        }
        // The first value label gets text made of "0 " with localized common text appended by
        // FormatUtils.
        TextView decibelLabel = bandValueLabels[0];
        StringBuilder builder = new StringBuilder("0 ");
        FormatUtils.appendLocalizedText(resources, LocalizationManager.commonKey, builder, decibelLabel);
        TextView fillerLabel =
                (TextView) rootView.findViewById(R.id.fillerLabel);
        // Each band caption is the localized band label followed by the band's 1-based number and
        // a colon, so the third row reads as the label then " 3:".
        fillerLabel.setText(resources.getMessageLabel(this, bandLabelKey) + " 1:");
        ((TextView)rootView.findViewById(R.id.fillerLabel2)).setText(resources.getMessageLabel(this, bandLabelKey) + " 2:");
        ((TextView)rootView.findViewById(R.id.fillerLabel3)).setText(resources.getMessageLabel(this, bandLabelKey) + " 3:");
        ((TextView)rootView.findViewById(R.id.fillerLabel4)).setText(resources.getMessageLabel(this, bandLabelKey) + " 4:");
        ((TextView)rootView.findViewById(R.id.fillerLabel5)).setText(resources.getMessageLabel(this, bandLabelKey) + " 5:");
        ((TextView)rootView.findViewById(R.id.fillerLabel6)).setText(resources.getMessageLabel(this, bandLabelKey) + " 6:");
        ((TextView)rootView.findViewById(R.id.fillerLabel7)).setText(resources.getMessageLabel(this, bandLabelKey) + " 7:");
        ((TextView)rootView.findViewById(R.id.fillerLabel8)).setText(resources.getMessageLabel(this, bandLabelKey) + " 8:");
        // The listener receives the first band caption; notifyCheckedChanged is called after
        // setChecked(true) so the listener runs for the starting checked state.
        enableCheckBox.setCheckedChangeListener(new RadioCheckedListener(this, fillerLabel));
        enableCheckBox.setText(resources.getMenuLabel(this, hintKey));
        enableCheckBox.setChecked(true);
        enableCheckBox.notifyCheckedChanged();
    }

    @Override
    public int getOverlap() {
        return 0;
    }

    @Override
    public ProcessState getState() {
        return state;
    }

    @Override
    public String getName() {
        return resources.getHeaderLabel(this, titleKey);
    }

    /**
     * Scales every sample of the range in place in the given buffer, finishing one channel before
     * the next; a null range is replaced by one running from 0 to the buffer's sample count minus
     * one.
     */
    @Override
    public void apply(Map params, TimeRange range, AudioBuffer buffer) {
        state = ProcessState.IN_PROCESS;
        audioData = buffer;
        this.range = range;
        parameters = params;
        if (range == null) {
            this.range = new TimeRange(0, audioData.getSampleCount() - 1);
        }
        state = ProcessState.IN_PROCESS;
        progress = 0;
        if (this.range == null) {
            this.range = new TimeRange(0, audioData.getSampleCount());
        }

        final AudioBuffer audio = audioData;
        final Map bands = parameters;
        ArrayList applicableBands = new ArrayList();
        int[] bandValues = null;
        String key = globalKey;
        // A value that is not an integer makes parseInt throw NumberFormatException, which leaves
        // apply with the state still IN_PROCESS.
        if (bands.containsKey(key)) {
            String str_val = (String) bands.get(key);
            bandValues = new int[]{Integer.parseInt(str_val)};
        } else {
            // Builds one value per channel and stores 0 for any channel without a key, so the list
            // always has one entry per channel; with two channels and only the key for channel 1
            // set to "6", the result is {0, 6}.
            for (int i = 0; i < audio.getChannels(); i++) {
                key = bandKeyPrefix.concat(Integer.toString(i));
                if (bands.containsKey(key)) {
                    String str_val = (String) bands.get(key);
                    applicableBands.add(Integer.parseInt(str_val));
                } else {
                    applicableBands.add(0);
                }
            }
            // Unboxes the list into an int array; with no channels it becomes the shared empty
            // array.
            Integer[] boxedValues = (Integer[]) applicableBands.toArray(new Integer[applicableBands.size()]);
            if (boxedValues == null) {
                bandValues = null;
            } else if (boxedValues.length == 0) {
                bandValues = EmptyArrays.EMPTY_INTS;
            } else {
                bandValues = new int[boxedValues.length];
                for (int i = 0; i < boxedValues.length; i++) {
                    bandValues[i] = boxedValues[i];
                }
            }
        }
        double value = 0;
        // Leaving this block on a stop request skips marking the run as done.
        processing:
        {
            for (int channelIndex = 0;
                 channelIndex < audio.getChannels();
                 channelIndex++) {
                for (int sampleIndex = (int) this.range.getStart();
                     sampleIndex < this.range.getEnd();
                     sampleIndex++) {
                    // Checked before every sample, so a stop() call takes effect at the next
                    // sample and leaves the samples already written scaled.
                    if (state == ProcessState.STOPPING) {
                        break processing;
                    }
                    value = audio.getSample(channelIndex, sampleIndex);
                    // A length of 1 applies the same gain to every channel; a one-channel buffer
                    // on the per-channel path also lands here, and index 0 is still that channel's
                    // own value.
                    if (bandValues.length == 1) {
                        value *= SpectralEffect.decibelsToGain(bandValues[0]);
                    }
                    if (bandValues.length > 1) {
                        value *= SpectralEffect.decibelsToGain(bandValues[channelIndex]);
                    }
                    // The cast to long drops any fractional part of the scaled value before
                    // storing it.
                    audio.setSampleLong(channelIndex, sampleIndex, (long) value);
                    // Counts the samples done over all channels; with a range length of 1000, two
                    // channels and channel 1 at offset 500, processed is 1500 and progress is
                    // 150000 / 2000 = 75.
                    long processed = channelIndex * this.range.getLength() + (sampleIndex - this.range.getStart());
                    progress = (int) ((processed * 100) / (this.range.getLength() * audio.getChannels()));
                }
            }
            // Reached only when both loops finish without a stop request.
            progress = 100;
            state = ProcessState.DONE;
        }

        // A stop request leaves the labeled block with the state still STOPPING, which is turned
        // into STOPPED here.
        if (state == ProcessState.STOPPING) {
            state = ProcessState.STOPPED;
        }
    }

    @Override
    public EffectPair create(TimeRange timeRange, Map map) {
        // Both halves of the pair are separate clones of the given range, and the map is not read.
        return new EffectPair(timeRange.clone(), timeRange.clone());
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Exception getError() {
        return null;
    }

    @Override
    public Map getDefaultParams2() {
        return new HashMap(presetValues);
    }

    @Override
    public Map getParams() {
        return null;
    }

    @Override
    public void setParams(Map map) {
    }

    @Override
    public void stop() {
        // Only sets the flag; the sample loop in apply reads it and exits.
        state = ProcessState.STOPPING;
    }

    @Override
    public Map getDefaultLocalizedStrings() {
        // Fills the header, message and menu sections, with the band label in messages and the
        // gain and hint keys in menu.
        if (localizedStringCache == null) {
            HashMap headerMessages = new HashMap();
            HashMap messages = new HashMap();
            HashMap menuMessages = new HashMap();
            String message =
                    StringDecoder.ds(new byte[]{});
            headerMessages.put(titleKey, message);
            message =
                    StringDecoder.ds(new byte[]{});
            messages.put(bandLabelKey, message);
            message =
                    StringDecoder.ds(new byte[]{});
            menuMessages.put(gainKey, message);
            message =
                    StringDecoder.ds(new byte[]{});
            menuMessages.put(hintKey, message);
            localizedStringCache = new HashMap();
            localizedStringCache.put(LocalizationManager.HEADER_SECTION,
                    headerMessages);
            localizedStringCache.put(LocalizationManager.MESSAGE_SECTION, messages);
            localizedStringCache.put(LocalizationManager.MENU_SECTION, menuMessages);
        }
        return localizedStringCache;
    }

    @Override
    public boolean isParallelizable() {
        return true;
    }

    @Override
    public String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * The static accessors return the owner's own arrays and objects, so changes made through them
     * change the panel's views and defaults directly.
     */
    static RelativeLayout[] getBandRows(EqualizerPanel owner) {
        return owner.bandRows;
    }

    static SeekBarHorizontal[] getBandSeekBars(EqualizerPanel owner) {
        return owner.bandSeekBars;
    }

    static TextView[] getBandValueLabels(EqualizerPanel owner) {
        return owner.bandValueLabels;
    }

    static MyCheckBox getEnableCheckBox(EqualizerPanel owner) {
        return owner.enableCheckBox;
    }

    static WorkspaceManager getHost(EqualizerPanel owner) {
        return owner.host;
    }

    static PeakEditor getPeakEditor(EqualizerPanel owner) {
        return owner.peakEditor;
    }

    static HashMap getPresetValues(EqualizerPanel owner) {
        return owner.presetValues;
    }

    static LocalizationManager getResources(EqualizerPanel owner) {
        return owner.resources;
    }

    static String getGainKey() {
        return gainKey;
    }

    static String getBandLabelKey() {
        return bandLabelKey;
    }
}
