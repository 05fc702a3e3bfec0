/*
 * Pitch-shift effect: a settings panel of two linked sliders (semitones -12 to 12, ratio 0.50 to
 * 2.00) and the processing that shifts a buffer range in place. PitchSliderListener uses the
 * static accessors to write slider values into the defaults map and to record in mode which slider
 * moved last; getDefaultParams2 hands out a copy of that map. apply turns the parameters into a
 * pitch factor and inverts it into a resampling ratio. It then rewrites the range segment by
 * segment, resampling, fading and overlap-adding each one. The host can read state and progress
 * while apply runs, and stop only raises a flag that apply checks before each segment.
 */
package audio.effects;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.ConfigurableModule;
import app.audio.EffectPair;
import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio2.AudioBuffer;
import strings.StringDecoder;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

import java.util.HashMap;
import java.util.Map;
import ru.syleno.audio.audioeditor.R;

/**
 * Holds the effect, the panel and the localization roles in one instance, so mode set by the panel
 * carries into apply and tells it which slider was moved last.
 */
public final class PitchShifterModule implements EffectWorker, ConfigurableModule, LocalizedModule {

    /**
     * Built on the first getDefaultLocalizedStrings call and then shared by every instance, since
     * the field is static.
     */
    private static HashMap localizedStrings;

    /**
     * Parameter key for the semitone count, stored as an integer string; PitchSliderListener
     * writes it and apply parses it with Integer.parseInt.
     */
    public static final String semitonesKey = StringDecoder.ds(new byte[]{});
    /**
     * Parameter key for the ratio, stored as a decimal string such as "1.50"; apply parses it with
     * Float.parseFloat.
     */
    public static final String ratioKey = StringDecoder.ds(new byte[]{});
    public static final String presetKey = StringDecoder.ds(new byte[]{});

    /**
     * Keys looked up through the localizer; getDefaultLocalizedStrings supplies their fallback
     * texts under the header and message sections.
     */
    private static final String titleKey = StringDecoder.ds(new byte[]{});
    private static final String semitonesLabelKey = StringDecoder.ds(new byte[]{});
    private static final String ratioLabelKey = StringDecoder.ds(new byte[]{});
    
    private SeekBarHorizontal semitonesSlider;
    private SeekBarHorizontal ratioSlider;
    /**
     * Current panel values as strings, keyed by semitonesKey and ratioKey. It starts with only the
     * ratio, and the listener adds or removes the semitones entry.
     */
    private HashMap defaults;
    
    private LinearLayout view;
    private WorkspaceManager host;

    private ProcessState state;
    private TimeRange timeRange;
    private Map params;
    /**
     * 0 until a slider moves or apply picks a value, 1 when semitones were set last, 2 when the
     * ratio was. It is never set back to 0, so it carries over between apply calls.
     */
    private int mode;
    /**
     * Percentage from 0 to 100, written by apply and read through getProgress.
     */
    private int progress;

    private TextView semitonesValue;
    private TextView ratioValue;
    
    private LocalizationManager strings;

    /**
     * Leaves every field unset; the localizer, panel, sliders and defaults map are built only by
     * the host constructor.
     */
    public PitchShifterModule() {
    }

    /**
     * Builds the panel from the pitch_shifter layout and fetches its sliders and value labels. It
     * sets their ranges and starting values and attaches one PitchSliderListener per slider, kind
     * 0 for semitones and kind 1 for ratio.
     */
    public PitchShifterModule(WorkspaceManager host) {
        this.host = host;
        strings = host.getLocalizer();
        
        defaults = new HashMap();
        defaults.put(ratioKey, "1.0"); // ratio default, semitones has no default
        
        view = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.pitch_shifter);
        
        semitonesSlider = (SeekBarHorizontal) view.findViewById(R.id.pitch_semitones_bar);
        ratioSlider = (SeekBarHorizontal) view.findViewById(R.id.pitch_ratio_bar);
        semitonesValue = (TextView) view.findViewById(R.id.pitch_semitones_value);
        ratioValue = (TextView) view.findViewById(R.id.pitch_ratio_value);
        
        // One octave down to one octave up, starting centred at 0.
        semitonesSlider.setMin(-12);
        semitonesSlider.setMax(12);
        semitonesSlider.setSeekListener(new PitchSliderListener(this, 0));
        semitonesSlider.setValue(0);
        semitonesValue.setText("0");
        
        // The ratio slider works in percent, so 50 to 200 stand for 0.50 to 2.00 and 100 stands
        // for 1.00.
        ratioSlider.setMin(50);
        ratioSlider.setMax(200);
        ratioSlider.setSeekListener(new PitchSliderListener(this, 1));
        ratioSlider.setValue(100);
        ratioValue.setText("1.00");
        
        ((TextView) view.findViewById(R.id.pitch_semitones_title)).setText(strings.getMessageLabel(this, semitonesLabelKey));
        ((TextView) view.findViewById(R.id.pitch_ratio_title)).setText(strings.getMessageLabel(this, ratioLabelKey));
    }

    /**
     * Static accessors let the same-package PitchSliderListener reach these private fields.
     */
    static SeekBarHorizontal getRatioSlider(PitchShifterModule module) {
        return module.ratioSlider;
    }

    static SeekBarHorizontal getSemitonesSlider(PitchShifterModule module) {
        return module.semitonesSlider;
    }

    static TextView getRatioValue(PitchShifterModule module) {
        return module.ratioValue;
    }

    static TextView getSemitonesValue(PitchShifterModule module) {
        return module.semitonesValue;
    }

    static HashMap getDefaults(PitchShifterModule module) {
        return module.defaults;
    }

    /**
     * The listener stores 1 here after a semitone change and 2 after a ratio change.
     */
    static void setMode(PitchShifterModule module, int mode) {
        module.mode = mode;
    }

    /**
     * Ignores params and returns a pair whose two members are the same fresh copy of the range.
     */
    @Override
    public EffectPair create(TimeRange range, Map params) {
        TimeRange newRange = new TimeRange(range.getStart(), range.getEnd());
        return new EffectPair(newRange, newRange);
    }

    /**
     * Writes source into target from offset, per channel, in three parts. The first overlap
     * samples and the last overlap samples are added to what target already holds; the samples
     * between replace it. Example with 10 source samples, overlap 3 and offset 100: source 0-2 add
     * to 100-102, 3-6 replace 103-106, and 7-9 add to 107-109.
     */
    private static void overlapAdd(AudioBuffer source, AudioBuffer target, int offset, int overlap) {
        for (int channel = 0; channel < source.getChannels(); channel++) {
            for (int i = 0; i < overlap; i++) {
                int targetIndex = offset + i;
                // Samples that would land past the end of target are dropped, and that part's loop
                // stops for the channel.
                if (targetIndex >= target.getSampleCount()) {
                    break;
                }
                target.setSampleLong(
                        channel, 
                        targetIndex,
                        target.getSample(channel, targetIndex) + source.getSample(channel, i));
            }
            
            for (int i = overlap; i < (source.getSampleCount() - overlap); i++) {
                int targetIndex = offset + i;
                if (targetIndex >= target.getSampleCount()) {
                    break;
                }
                target.setSampleLong(channel, targetIndex, source.getSample(channel, i));
            }
            
            for (int i = source.getSampleCount() - overlap; i < source.getSampleCount(); i++) {
                int targetIndex = offset + i;
                if (targetIndex >= target.getSampleCount()) {
                    break;
                }
                target.setSampleLong(
                        channel,
                        targetIndex,
                        target.getSample(channel, targetIndex) + source.getSample(channel, i));
            }
        }
    }

    /**
     * Zeros every channel from start through end inclusive, so a range of 10..19 clears ten
     * samples.
     */
    private static void clearRange(AudioBuffer buffer, TimeRange range) {
        for (int channel = 0; channel < buffer.getChannels(); channel++) {
            for (int i = (int) range.getStart(); i <= range.getEnd(); i++) {
                buffer.setSampleLong(channel, i, 0L);
            }
        }
    }

    /**
     * Nearest-lower resampling: output sample k copies source sample (int)(k / ratio). Ratio 2
     * doubles the length, writing each sample twice; ratio 0.5 halves it, keeping every other
     * sample. The output length is the source range length times ratio, truncated.
     */
    static AudioBuffer resample(AudioBuffer source, float ratio) {
        TimeRange sourceRange = new TimeRange(0, source.getSampleCount() - 1);

        AudioBuffer resampledBuffer = new AudioBuffer(
                source.getChannels(),
                source.getBitDepth(),
                (int) (sourceRange.getLength() * ratio),
                source.getSampleRate());

        for (int channel = 0; channel < resampledBuffer.getChannels(); channel++) {
            // Each channel restarts the read position at 0 and advances it by 1/ratio per output
            // sample.
            double sampleIndex = sourceRange.getStart();

            for (int targetIndex = 0; targetIndex < resampledBuffer.getSampleCount(); targetIndex++) {
                resampledBuffer.setSampleLong(channel, targetIndex, source.getSample(channel, (int) sampleIndex));

                sampleIndex += 1.0 / ratio;
            }
        }
        return resampledBuffer;
    }

    /**
     * Linear fade over fade samples at each end: the head gains rise from 0 by 1/fade and the tail
     * gains fall from 1 by 1/fade. With fade 4 the head gets 0, 0.25, 0.5, 0.75 and the tail gets
     * 1, 0.75, 0.5, 0.25. When fade equals the sample count, both loops cover every sample, so the
     * gains multiply.
     */
    private static void applyFade(AudioBuffer buffer, int fade) {
        for (int channel = 0; channel < buffer.getChannels(); channel++) {
            double volumeStart = 0;
            double volumeEnd = 1;
            double volumeChange = 1 / (double) fade;
            
            for (int i = 0; i < fade; i++) {
                buffer.setSampleLong(channel, i, (long) (buffer.getSample(channel, i) * volumeStart));
                volumeStart += volumeChange;
            }
            
            for (int i = buffer.getSampleCount() - fade; i < buffer.getSampleCount(); i++) {
                buffer.setSampleLong(channel, i, (long) (buffer.getSample(channel, i) * volumeEnd));
                volumeEnd -= volumeChange;
            }
        }
    }

    /**
     * Fixed at 3000 samples; apply also uses this as the segment size when its formula truncates
     * to 0.
     */
    @Override
    public int getOverlap() {
        return 3000;
    }

    @Override
    public ProcessState getState() {
        return state;
    }

    /**
     * Looks up the localized title, whose default text comes from the header section of
     * getDefaultLocalizedStrings.
     */
    @Override
    public String getName() {
        return strings.getHeaderLabel(this, titleKey);
    }

    @Override
    public Map getParams() {
        return null;
    }

    /**
     * Returns a copy, so the caller can change it without touching the panel's map; it holds
     * whatever the sliders last stored.
     */
    @Override
    public Map getDefaultParams2() {
        return new HashMap(defaults);
    }

    @Override
    public Map getDefaultParams() {
        return null;
    }

    @Override
    public void setParams(Map params) {
    }

    /**
     * Shifts pitch in place over range, or over the whole buffer when range is null, using the
     * semitone or ratio value in params. When params holds neither key, nothing is processed and
     * state stays IN_PROCESS.
     */
    @Override
    public void apply(Map params, TimeRange range, AudioBuffer buffer) {
        state = ProcessState.IN_PROCESS;
        
        timeRange = range;
        if (range == null) {
            timeRange = new TimeRange(0, buffer.getSampleCount() - 1);
        }
        
        this.params = params;
        progress = 0;
        
        // The label lets the stop check jump past the final progress and DONE updates.
        process: {
            if (
                    (this.params.containsKey(semitonesKey)) ||
                    this.params.containsKey(ratioKey)) {

                // One-element holder for the pitch factor, starting at 0 before either key is
                // read.
                float[] out = {0};
                
                if (this.params.containsKey(semitonesKey)) {
                    // semitones to ratio as the panel maps them: 1/12 per semitone up, 1/24 down
                    int semitones = Integer.parseInt((String) this.params.get(semitonesKey));
                    // Examples: +12 gives 2.0, +6 gives 1.5, -6 gives 0.75 and -12 gives 0.5.
                    out[0] = semitones > 0 ? 1 + semitones / 12.0F : 1 + semitones / 24.0F;
                    // Only a mode still at 0 is set here; a mode set earlier by the panel or by a
                    // previous run is kept.
                    if(mode == 0) {
                        mode = 1;
                    }
                }
                
                if (this.params.containsKey(ratioKey)) {
                    // A ratio given alone with mode 0 selects mode 2. With both keys present, the
                    // semitone branch has already set mode 1.
                    if(mode == 0) {
                        mode = 2;
                    }
                    // the ratio counts when it was set last (mode 2) or is given alone, else the semitones do
                    if (mode == 2 || !this.params.containsKey(semitonesKey)) {
                        out[0] = Float.parseFloat((String) this.params.get(ratioKey));
                    }
                }

                // The resampling ratio is the inverse of the pitch factor: a factor of 2, an
                // octave up, gives 0.5, and a factor of 0.5 gives 2.
                float ratio = 1 / out[0];

                // Segment length shrinks as the ratio grows. At 44100 Hz, ratio 1 gives 44100 /
                // 4.5 = 9800 samples and ratio 2 gives 44100 / 22 = 2004.
                int segmentSize = (int) (
                        buffer.getSampleRate() /
                        (22.0 - (2.0 - ratio) * 17.5));

                int overlap;

                // For upward shifts the formula is overridden, and segment and overlap both become
                // a fifteenth of a second, 2940 samples at 44100 Hz. Downward shifts and ratio 1
                // keep the formula with a 200-sample overlap.
                if (ratio < 1) {
                    segmentSize = buffer.getSampleRate() / 15;
                    overlap = buffer.getSampleRate() / 15;
                }
                else {
                    overlap = 200;
                }
                
                if (segmentSize == 0) {
                    segmentSize = getOverlap();
                }

                // Counts whole segments only, by integer division: 20000 samples with 9800-sample
                // segments give 2 iterations.
                int numIterations = (int) timeRange.getLength() / segmentSize;

                // Holds the overlap samples that open the next segment. overlapAdd for the current
                // segment writes overlap samples into the next one, so these are saved before they
                // are overwritten.
                AudioBuffer runover = new AudioBuffer(
                        buffer.getChannels(), 
                        buffer.getBitDepth(),
                        overlap,
                        buffer.getSampleRate(),
                        0);

                // Copy the first overlap of the range to the runover buffer.
                buffer.copySegmentTo(
                        0, 
                        new TimeRange(timeRange.getStart(), 
                        timeRange.getStart() + overlap - 1), 
                        runover);

                // Build each epoch separately and assemble it into the buffer.
                for (int i = 0; i < numIterations; i++) {

                    // Checked once per segment, so a stop takes effect only between segments and
                    // leaves the range partly processed.
                    if (state == ProcessState.STOPPING) {
                        break process;
                    }

                    // Ratio of 1 or more: the segment is stretched by resampling, and only its
                    // first segmentSize plus overlap samples are kept, so its duration is
                    // unchanged.
                    if (ratio >= 1) {
                        AudioBuffer wave = new AudioBuffer(
                                buffer.getChannels(),
                                buffer.getBitDepth(),
                                segmentSize + overlap,
                                buffer.getSampleRate(),
                                0
                        );

                        // Copy the runover of the last epoch,
                        runover.copySegmentTo(0, null, wave);

                        // copy the start of the new epoch,
                        buffer.copySegmentTo(
                                0,
                                new TimeRange(
                                        timeRange.getStart() + i * segmentSize,
                                        timeRange.getStart() + i * segmentSize + overlap - 1),
                                runover);

                        // the rest of the epoch,
                        buffer.copySegmentTo(
                                overlap,
                                new TimeRange(
                                        timeRange.getStart() + i * segmentSize + overlap,
                                        timeRange.getStart() + i * segmentSize + overlap + segmentSize - 1),
                                wave);

                        // At this point wave holds the original samples from the segment start
                        // through overlap samples past its end, with the head taken from the
                        // run-over.
                        AudioBuffer resampled = resample(wave, ratio);

                        // the runover for the next epoch,
                        buffer.copySegmentTo(
                                0,
                                new TimeRange(
                                        timeRange.getStart() + i * segmentSize + segmentSize,
                                        timeRange.getStart() + i * segmentSize + segmentSize + overlap - 1),
                                runover);

                        // we clear our place in the resulting buffer,
                        clearRange(buffer, 
                                    new TimeRange(
                                        timeRange.getStart() + i * segmentSize + overlap, 
                                        timeRange.getStart() + i * segmentSize + overlap + segmentSize - 1));
                        // replace the information in the existing wave buffer,
                        resampled.copySegmentTo(0, new TimeRange(0, segmentSize + overlap - 1), wave);

                        // and smoothly write it into our buffer.
                        applyFade(wave, overlap);
                        // clearRange has zeroed the middle and tail, so the tail lands on silence.
                        // The head is added onto the faded tail left by the previous segment,
                        // which gives the crossfade.
                        overlapAdd(wave, buffer, (int) timeRange.getStart() + i * segmentSize, overlap);
                        // The first pass has no run-over before it: its start replaces the uncleared samples, unfaded.
                        if (i == 0) {
                            resampled.copySegmentTo((int) timeRange.getStart(), new TimeRange(0, overlap - 1), buffer);
                        }

                        // Integer percent of segments finished, so i = 2 of 5 gives 40.
                        progress = 100 * i / numIterations;
                    } else {
                        // Ratio below 1: each segment is shortened by resampling, and the result
                        // is laid down twice, half a segment apart, to fill the segment's
                        // duration.
                        AudioBuffer wave = new AudioBuffer(buffer.getChannels(), buffer.getBitDepth(), segmentSize + overlap, buffer.getSampleRate());
                        
                        // Copy the runover of the last epoch,
                        runover.copySegmentTo(0, null, wave);
                        // copy the start of the new epoch,
                        buffer.copySegmentTo(0, new TimeRange(timeRange.getStart() + i * segmentSize, timeRange.getStart() + i * segmentSize + overlap - 1), runover);
                        // the rest of the epoch,
                        buffer.copySegmentTo(overlap, new TimeRange(timeRange.getStart() + i * segmentSize + overlap, timeRange.getStart() + i * segmentSize + overlap + segmentSize - 1), wave);

                        AudioBuffer resampled = resample(wave, ratio);
                        // Keeps segmentSize samples of the shortened segment.
                        AudioBuffer resampledTruncated = new AudioBuffer(buffer.getChannels(), buffer.getBitDepth(), segmentSize, buffer.getSampleRate());
                        
                        resampled.copySegmentTo(0, null, resampledTruncated);
                        
                        // Here overlap equals segmentSize, so the fade covers the whole buffer in
                        // both directions.
                        applyFade(resampledTruncated, overlap);
                        
                        // Copy the runover for the next epoch,
                        buffer.copySegmentTo(0, new TimeRange(timeRange.getStart() + i * segmentSize + segmentSize, timeRange.getStart() + i * segmentSize + segmentSize + overlap - 1), runover);

                        clearRange(buffer, new TimeRange(timeRange.getStart() + i * segmentSize + overlap, timeRange.getStart() + i * segmentSize + overlap + segmentSize - 1));
                        
                        // mix the resampled segment in at the start of the epoch,
                        overlapAdd(resampledTruncated, buffer, (int) (timeRange.getStart() + i * segmentSize), overlap);

                        // and once more half a segment later.
                        overlapAdd(resampledTruncated, buffer, (int) (timeRange.getStart() + i * segmentSize + segmentSize / 2), overlap);

                        progress = 100 * i / numIterations;
                    }
                }
                // Reached only when the loop ran to the end without a stop.
                progress = 100;

                state = ProcessState.DONE;
            }
        }

        // A stop during processing ends here as STOPPED, with progress left at the last finished
        // segment.
        if (state == ProcessState.STOPPING) {
            state = ProcessState.STOPPED;
        }
    }

    @Override
    public void restoreDefaults() {
        // Nothing to do
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * The same literal serves as both the module name and the localization module name.
     */
    @Override
    public String getModuleName() {
        return "PitchShifter";
    }

    @Override
    public String getLocalizationModuleName() {
        return "PitchShifter";
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * Always null; parse failures in apply are thrown out of apply instead.
     */
    @Override
    public Exception getError() {
        return null;
    }

    /**
     * Only sets the flag; apply turns it into STOPPED at its next segment check.
     */
    @Override
    public void stop() {
        state = ProcessState.STOPPING;
    }

    @Override
    public boolean isParallelizable() {
        return true;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * Built on the first call. The header section maps the title key to its text, and the message
     * section maps the two slider label keys, matching the lookups in getName and the constructor.
     */
    @Override
    public Map getDefaultLocalizedStrings() {
        if (localizedStrings == null) {
            HashMap sectionHeadings = new HashMap();
            
            String title = StringDecoder.ds(new byte[]{});
            sectionHeadings.put(titleKey, title);
            HashMap sectionMessages = new HashMap();
            
            String semitonesLabel = StringDecoder.ds(new byte[]{});
            sectionMessages.put(
                    semitonesLabelKey, 
                    semitonesLabel);
            
            String ratioLabel = StringDecoder.ds(new byte[]{});
            sectionMessages.put(ratioLabelKey, ratioLabel);
            localizedStrings = new HashMap();
            
            localizedStrings.put(LocalizationManager.HEADER_SECTION, sectionHeadings);
            localizedStrings.put(LocalizationManager.MESSAGE_SECTION, sectionMessages);
        }
        return localizedStrings;
    }

}
