/*
 * Mixes the channels of audio down to one or two output channels, scaling each input by a percent
 * level, and builds the screen that configures this mix. The constructor inflates the layout and
 * labels it through the localizer. It then picks a mode, the visible slider rows, the slider
 * listeners and default levels from a value read from the host's active session.
 * processWithSettings passes the shared parameters map to processStream, which copies the session
 * into a TrackContainer, resets the session and rewrites it block by block; processBuffer applies
 * the same mix to one buffer in memory. Both methods find each input's level key with getBandKey
 * and, for two outputs, its target outputs with getBandIndices. The state, progress and error
 * fields are shared between processing, the getters and stop().
 */
package app.equalizer;

import app.audio.AudioSession;
import app.audio.LocalizedModule;
import app.audio.LocalizationManager;
import app.audio.TimeRange;
import app.audio.EffectPair;
import app.audio.WorkspaceManager;
import app.audio.EffectFactory;
import app.audio2.AudioBuffer;
import app.audio.track.TrackContainer;
import app.help.FormatUtils;
import app.help.ScreenContent;
import strings.StringDecoder;
import processing.Converter;
import processing.ProcessState;
import editor.ui.Toolbar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.R;

/**
 * Mixes the channels of a session down to one or two output channels,
 * using a level in percent for every input channel.
 */
public final class EqualizerScreen implements ScreenContent, LocalizedModule, EffectFactory, Converter {
    /**
     * Cache for getDefaultLocalizedStrings: null until its first call, then one map shared by
     * every instance of the class.
     */
    private static HashMap defaultStrings;
    /**
     * Parameter key whose value is compared with MODE_FIRST and then MODE_SECOND to choose the
     * one-output or two-output mix; a map without this key makes both processing methods skip
     * mixing.
     */
    public static final String KEY_MODE = StringDecoder.ds(new byte[]{});
    public static final String MODE_FIRST = StringDecoder.ds(new byte[]{});
    public static final String MODE_SECOND = StringDecoder.ds(new byte[]{});
    /**
     * Level keys returned by getBandKey in the one-output table and partly reused in the
     * two-output table. Within one input count no two inputs share one of these, but the same key
     * can sit at different positions across counts: PRESET_SUFFIX_THREE_ALT is position 2 of 3
     * inputs and position 3 of 6 inputs.
     */
    public static final String PRESET_SUFFIX_ZERO = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_ONE = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_FIVE = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_SIX = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_THREE = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_FOUR = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_TWO = StringDecoder.ds(new byte[]{});
    public static final String PRESET_SUFFIX_THREE_ALT = StringDecoder.ds(new byte[]{});
    /**
     * Keys that getBandKey returns only in the two-output table, each for a pair of adjacent
     * inputs, so one stored level drives both inputs of the pair.
     */
    public static final String BAND_KEY_A = StringDecoder.ds(new byte[]{});
    public static final String BAND_KEY_B = StringDecoder.ds(new byte[]{});
    public static final String BAND_KEY_C = StringDecoder.ds(new byte[]{});
    /**
     * Keys of the default label texts. The constructor resolves BASS through SECTION_E as message
     * labels, while SECTION_F, G and H are filed in the header section, and G and H are exposed
     * through getKeyLabelL and getKeyLabelM.
     */
    private static final String LABEL_KEY_BASS = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_MIDRANGE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_TREBLE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_LOUDNESS = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_PAN = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_BALANCE = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_GAIN = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_DEPTH = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_A = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_B = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_C = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_D = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_E = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_F = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_G = StringDecoder.ds(new byte[]{});
    private static final String LABEL_KEY_SECTION_H = StringDecoder.ds(new byte[]{});
    /**
     * Keys of the two option labels, filed in the dialog section and read with getDialogLabel for
     * the two mode radio buttons.
     */
    private static final String OPTION_KEY_FIRST = StringDecoder.ds(new byte[]{});
    private static final String OPTION_KEY_SECOND = StringDecoder.ds(new byte[]{});
    /**
     * Completion percentage from 0 to 100, written by both processing methods and read through
     * getProgress.
     */
    private int progress;
    /**
     * Lifecycle: processing sets IN_PROCESS, stop() sets STOPPING, and processing ends in DONE,
     * STOPPED or ERROR.
     */
    private ProcessState state = ProcessState.NOT_STARTED;
    /**
     * Set only by the IOException handler in processStream, together with state ERROR.
     */
    private Exception error;
    private WorkspaceManager host;
    private LocalizationManager localizer;
    private Toolbar panel;
    /**
     * Package-visible parameter map that processWithSettings passes on; the constructor clears it
     * and stores KEY_MODE, and processing reads each level from it as a decimal integer string
     * under the key getBandKey returns.
     */
    HashMap parameters;
    /**
     * Wraps the inflated layout and is what getContentView returns.
     */
    private ScrollView scrollView;
    /**
     * Plain layout with the screen background, created last in the constructor and returned by
     * getEmptyView.
     */
    private LinearLayout rootLayout;

    /**
     * Leaves host, localizer, panel, parameters and both views null; only the constructor taking a
     * WorkspaceManager builds them, and processWithSettings and processStream dereference host.
     */
    public EqualizerScreen() {}

    /**
     * Static accessors that hand private fields of a given instance to other code in the package.
     */
    static LocalizationManager getLocalizer(EqualizerScreen main) {
        return main.localizer;
    }

    static WorkspaceManager getHost(EqualizerScreen main) {
        return main.host;
    }

    /**
     * Returns header-section keys that getDefaultLocalizedStrings files under HEADER_SECTION.
     */
    static String getKeyLabelL() {
        return LABEL_KEY_SECTION_G;
    }

    static String getKeyLabelM() {
        return LABEL_KEY_SECTION_H;
    }

    /**
     * Returns the parameter key that holds the level of input channel sectionIndex
     * when channels inputs are mixed down to mode (1 or 2) output channels.
     */
    public static String getBandKey(int channels, int sectionIndex, int mode) {
        // Dispatches on mode first, then on the input count, then on the input position. For
        // example, getBandKey(6, 3, 1) returns PRESET_SUFFIX_THREE_ALT, and getBandKey(7, 6, 2)
        // returns BAND_KEY_B, the same key as position 5 of that count.
        switch (mode) {
            // One-output table for 2 to 8 inputs, with a distinct key for each input position
            // within a count.
            case 1:
                switch (channels) {
                    case 2:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                        }
                        break;
                    case 3:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                            case 2:
                                return PRESET_SUFFIX_THREE_ALT;
                        }
                        break;
                    case 4:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                            case 2:
                                return PRESET_SUFFIX_THREE;
                            case 3:
                                return PRESET_SUFFIX_FOUR;
                        }
                        break;
                    case 5:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                                return PRESET_SUFFIX_THREE;
                            case 4:
                                return PRESET_SUFFIX_FOUR;
                        }
                        break;
                    case 6:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                                return PRESET_SUFFIX_THREE_ALT;
                            case 4:
                                return PRESET_SUFFIX_THREE;
                            case 5:
                                return PRESET_SUFFIX_FOUR;
                        }
                        break;
                    case 7:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                                return PRESET_SUFFIX_THREE;
                            case 4:
                                return PRESET_SUFFIX_FOUR;
                            case 5:
                                return PRESET_SUFFIX_FIVE;
                            case 6:
                                return PRESET_SUFFIX_SIX;
                        }
                        break;
                    case 8:
                        switch (sectionIndex) {
                            case 0:
                                return PRESET_SUFFIX_ZERO;
                            case 1:
                                return PRESET_SUFFIX_ONE;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                                return PRESET_SUFFIX_THREE_ALT;
                            case 4:
                                return PRESET_SUFFIX_THREE;
                            case 5:
                                return PRESET_SUFFIX_FOUR;
                            case 6:
                                return PRESET_SUFFIX_FIVE;
                            case 7:
                                return PRESET_SUFFIX_SIX;
                        }
                        break;
                }
                break;
            // Two-output table for 3 to 8 inputs. Positions 0 and 1 share BAND_KEY_A for every
            // count, and other adjacent pairs share BAND_KEY_C or BAND_KEY_B, so their levels move
            // together. There is no entry for 2 inputs.
            case 2:
                switch (channels) {
                    case 3:
                        switch (sectionIndex) {
                            case 0:
                            case 1:
                                return BAND_KEY_A;
                            case 2:
                                return PRESET_SUFFIX_THREE_ALT;
                        }
                        break;
                    case 4:
                        switch (sectionIndex) {
                            case 0:
                            case 1:
                                return BAND_KEY_A;
                            case 2:
                            case 3:
                                return BAND_KEY_C;
                        }
                        break;
                    case 5:
                        switch (sectionIndex) {
                            case 0:
                            case 1:
                                return BAND_KEY_A;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                            case 4:
                                return BAND_KEY_C;
                        }
                        break;
                    case 6:
                        switch (sectionIndex) {
                            case 0:
                            case 1:
                                return BAND_KEY_A;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                                return PRESET_SUFFIX_THREE_ALT;
                            case 4:
                            case 5:
                                return BAND_KEY_C;
                        }
                        break;
                    case 7:
                        switch (sectionIndex) {
                            case 0:
                            case 1:
                                return BAND_KEY_A;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                            case 4:
                                return BAND_KEY_C;
                            case 5:
                            case 6:
                                return BAND_KEY_B;
                        }
                        break;
                    case 8:
                        switch (sectionIndex) {
                            case 0:
                            case 1:
                                return BAND_KEY_A;
                            case 2:
                                return PRESET_SUFFIX_TWO;
                            case 3:
                                return PRESET_SUFFIX_THREE_ALT;
                            case 4:
                            case 5:
                                return BAND_KEY_C;
                            case 6:
                            case 7:
                                return BAND_KEY_B;
                        }
                        break;
                }
                break;
        }
        // Null for a mode other than 1 or 2, a count outside the table, or a position past the
        // last input. Processing passes the returned key straight to the parameter map, and
        // Integer.parseInt throws NumberFormatException when the value found there is null or not
        // a number.
        return null;
    }

    /**
     * Returns the output channels (0 = left, 1 = right) that input channel
     * sectionIndex is mixed into when mixing down to two channels.
     */
    private static int[] getBandIndices(int channels, int sectionIndex) {
        // Lists the outputs, 0 and 1, for each input. An input mapped to {0, 1} is added at its
        // full level to both outputs, not split between them. For 5 inputs, position 2 gives {0,
        // 1}, positions 0 and 3 give {0}, and positions 1 and 4 give {1}.
        switch (channels) {
            case 5:
                switch (sectionIndex) {
                    case 0:
                        return new int[]{0};
                    case 1:
                        return new int[]{1};
                    case 2:
                        return new int[]{0, 1};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                }
                break;
            case 3:
                switch (sectionIndex) {
                    case 0:
                        return new int[]{0};
                    case 1:
                        return new int[]{1};
                    case 2:
                        return new int[]{0, 1};
                }
                break;
            case 4:
                switch (sectionIndex) {
                    case 0:
                        return new int[]{0};
                    case 1:
                        return new int[]{1};
                    case 2:
                        return new int[]{0};
                    case 3:
                        return new int[]{1};
                }
                break;
            case 6:
                switch (sectionIndex) {
                    case 0:
                        return new int[]{0};
                    case 1:
                        return new int[]{1};
                    case 2:
                        return new int[]{0, 1};
                    case 3:
                        return new int[]{0, 1};
                    case 4:
                        return new int[]{0};
                    case 5:
                        return new int[]{1};
                }
                break;
            case 7:
                switch (sectionIndex) {
                    case 0:
                        return new int[]{0};
                    case 1:
                        return new int[]{1};
                    case 2:
                        return new int[]{0, 1};
                    case 3:
                        return new int[]{0};
                    case 4:
                        return new int[]{1};
                    case 5:
                        return new int[]{0};
                    case 6:
                        return new int[]{1};
                }
                // For 7 and 8 inputs an unknown position returns null here directly, which matches
                // the fall-through result for the other counts.
                return null;
            case 8:
                switch (sectionIndex) {
                    case 0:
                        return new int[]{0};
                    case 1:
                        return new int[]{1};
                    case 2:
                        return new int[]{0, 1};
                    case 3:
                        return new int[]{0, 1};
                    case 4:
                        return new int[]{0};
                    case 5:
                        return new int[]{1};
                    case 6:
                        return new int[]{0};
                    case 7:
                        return new int[]{1};
                }
                return null;
        }
        // Null for counts outside 3 to 8, including 2, or for a position past the last input.
        // Processing iterates the result directly, so the two-output mix needs a count from 3 to
        // 8.
        return null;
    }

    /**
     * These getters expose the fields that processing updates, so a caller can poll state,
     * progress and error while processStream runs.
     */
    @Override
    public final ProcessState getState() {
        return this.state;
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    /**
     * Returns the toolbar built in the constructor, with a menu button, a separator and an apply
     * button.
     */
    @Override
    public final Toolbar getPresenter() {
        return this.panel;
    }

    @Override
    public final Exception getError() {
        return this.error;
    }

    @Override
    public final void stop() {
        // Only sets a flag: processStream checks it at the start of each block, and the block loop
        // then sets STOPPED and returns.
        this.state = ProcessState.STOPPING;
    }

    @Override
    public final View getContentView() {
        return this.scrollView;
    }

    @Override
    public final View getEmptyView() {
        return this.rootLayout;
    }

    @Override
    public final void refresh() {
        // Delegates to FormatUtils.apply, which receives nothing from this screen.
        FormatUtils.apply();
    }

    /**
     * Mixes one in-memory buffer in a single pass and returns a new buffer; the input buffer is
     * only read.
     */
    public final AudioBuffer processBuffer(AudioBuffer buf, Map params) {
        this.state = ProcessState.IN_PROCESS;
        if (params.containsKey(KEY_MODE)) {
            if (((String) params.get(KEY_MODE)).equals(MODE_FIRST)) {
                if (this.state == ProcessState.IN_PROCESS) {
                    // Creates one output channel with the input's bit depth, sample count and
                    // sample rate. The loops read back each output sample and add to it, so every
                    // input channel accumulates onto channel 0.
                    AudioBuffer mono = new AudioBuffer(1, buf.getBitDepth(), buf.getSampleCount(), buf.getSampleRate());
                    for (int i = 0; i < buf.getChannels(); i++) {
                        // A level string of "50" becomes 0.5f. The scaled sample is cast to int,
                        // which truncates toward zero: a sample of 1000 adds 500, and a sample of
                        // -3 adds -1.
                        float percentage = Integer.parseInt((String) params.get(getBandKey(buf.getChannels(), i, 1))) / 100.0f;
                        for (int j = 0; j < mono.getSampleCount(); j++) {
                            // With two inputs at level 50 and samples 1000 and -400 at position j,
                            // the output holds 500 + (-200) = 300; this loop does no clamping of
                            // the sum.
                            mono.setSampleLong(0, j, mono.getSample(0, j) + ((int) (buf.getSample(i, j) * percentage)));
                        }
                    }
                    // Progress moves straight to 100 because the whole buffer is mixed in one
                    // pass.
                    this.progress = 100;
                    this.state = ProcessState.DONE;
                    return mono;
                }
                if (this.state == ProcessState.STOPPING) {
                    this.state = ProcessState.STOPPED;
                    return null;
                }
            } else if (((String) params.get(KEY_MODE)).equals(MODE_SECOND)) {
                if (this.state == ProcessState.IN_PROCESS) {
                    // Creates the two output channels, numbered 0 and 1 as in getBandIndices.
                    AudioBuffer stereo = new AudioBuffer(2, buf.getBitDepth(), buf.getSampleCount(), buf.getSampleRate());
                    for (int i = 0; i < buf.getChannels(); i++) {
                        // Each input is added to one or both outputs. With 5 inputs, position 2
                        // goes to both, and each addition uses the level stored under
                        // PRESET_SUFFIX_TWO.
                        int[] indices = getBandIndices(buf.getChannels(), i);
                        for (int out : indices) {
                            // The level is parsed once for each output index, so an input routed
                            // to both outputs parses the same key twice and adds the same scaled
                            // value to each output.
                            float percentage = Integer.parseInt((String) params.get(getBandKey(buf.getChannels(), i, 2))) / 100.0f;
                            for (int k = 0; k < stereo.getSampleCount(); k++) {
                                stereo.setSampleLong(out, k, stereo.getSample(out, k) + ((int) (buf.getSample(i, k) * percentage)));
                            }
                        }
                    }
                    // As in the one-output branch, progress is set to 100 in one step.
                    this.progress = 100;
                    this.state = ProcessState.DONE;
                    return stereo;
                }
                if (this.state == ProcessState.STOPPING) {
                    this.state = ProcessState.STOPPED;
                }
            }
        }
        // Reached when KEY_MODE is missing or names neither mode; state is then left at IN_PROCESS
        // and progress is unchanged.
        return null;
    }

    /**
     * Runs processStream on the active session of the host's preset manager with this screen's
     * parameter map. It needs the constructor that sets host, and it mixes only when KEY_MODE is
     * present in parameters.
     */
    public final void processWithSettings() {
        processStream(this.host.getPresetManager().getActiveSession(), this.parameters);
    }

    /**
     * Mixes a whole session in place, block by block, updating progress after each block and
     * checking for a stop request before each one. Without KEY_MODE in params it goes straight to
     * progress 100 and DONE without touching the session.
     */
    public final void processStream(AudioSession targetSession, HashMap params) {
        this.state = ProcessState.IN_PROCESS;
        if (params.containsKey(KEY_MODE)) {
            // The container path is the result of the host's localize call.
            String tempPath = this.host.localize(StringDecoder.ds(new byte[]{}));
            try {
                // The session is copied into the container before targetSession.reset, and the
                // loops below read every source block from the container, not from the session
                // they are rewriting.
                TrackContainer container = new TrackContainer(tempPath);
                container.addTrackFrom(targetSession, null);
                if (((String) params.get(KEY_MODE)).equals(MODE_FIRST)) {
                    // The third argument is 1 here and 2 in the two-output branch, matching the
                    // channel count of the buffers written back with readIntoAt.
                    targetSession.reset(targetSession.getChannels(), targetSession.getBitDepth(), 1, targetSession.getLength());
                    // Block length is five times getChannels() of the reset session; a value of 2
                    // gives blocks of 10.
                    int blockLength = targetSession.getChannels() * 5;
                    // Integer division plus one. With a length of 23 and a block length of 10 this
                    // gives 3 blocks; a length of 20 also gives 3 blocks, the last of which has
                    // length 0.
                    long blocksNumber = (targetSession.getLength() / blockLength) + 1;
                    for (long block = 0; block < blocksNumber; block++) {
                        if (this.state == ProcessState.IN_PROCESS) {
                            // The last block takes the remainder: with a length of 23, block 2 has
                            // 23 - 2 * 10 = 3 samples. Every earlier block has the full length.
                            int curBlockLength = block == blocksNumber - 1 ? (int) (targetSession.getLength() - block * blockLength) : blockLength;
                            AudioBuffer buf = new AudioBuffer(container.getChannels(0), container.getBitDepth(0), curBlockLength, container.getSampleRate(0));
                            // The end bound is start + length - 1, so block 1 with a length of 10
                            // spans 10 to 19.
                            container.readRange(0, new TimeRange(block * blockLength, (block * blockLength) + curBlockLength - 1), buf, 0);
                            AudioBuffer mono = new AudioBuffer(1, container.getBitDepth(0), curBlockLength, container.getSampleRate(0));
                            for (int i = 0; i < container.getChannels(0); i++) {
                                // Level keys use mode 1 and the container's channel count, which
                                // buf was created with; the per-sample arithmetic is the same as
                                // in processBuffer.
                                float percentage = Integer.parseInt((String) params.get(getBandKey(buf.getChannels(), i, 1))) / 100.0f;
                                for (int j = 0; j < mono.getSampleCount(); j++) {
                                    mono.setSampleLong(0, j, mono.getSample(0, j) + ((int) (buf.getSample(i, j) * percentage)));
                                }
                            }
                            // Writes the mixed block at the offset it was read from, so output
                            // positions match input positions.
                            targetSession.readIntoAt(mono, block * blockLength);
                            // Progress uses the index of the block just written: with 3 blocks it
                            // reads 0, 33 and 66, and reaches 100 only after the loop.
                            this.progress = (int) ((100 * block) / blocksNumber);
                        } else if (this.state == ProcessState.STOPPING) {
                            this.state = ProcessState.STOPPED;
                            return;
                        }
                    }
                } else if (((String) params.get(KEY_MODE)).equals(MODE_SECOND)) {
                    // Two-output counterpart of the branch above, with the same blocking, progress
                    // and stop handling.
                    targetSession.reset(targetSession.getChannels(), targetSession.getBitDepth(), 2, targetSession.getLength());
                    int blockLength = targetSession.getChannels() * 5;
                    long blocksNumber = (targetSession.getLength() / blockLength) + 1;
                    for (long block = 0; block < blocksNumber; block++) {
                        if (this.state == ProcessState.IN_PROCESS) {
                            // blocksNumber + (-1) equals blocksNumber - 1, so the last block takes
                            // the remainder exactly as in the one-output branch.
                            int curBlockLength = block == blocksNumber + (-1) ? (int) (targetSession.getLength() - block * blockLength) : blockLength;
                            AudioBuffer source = new AudioBuffer(container.getChannels(0), container.getBitDepth(0), curBlockLength, container.getSampleRate(0));
                            container.readRange(0, new TimeRange(block * blockLength, (block * blockLength) + curBlockLength - 1), source, 0);
                            AudioBuffer stereo = new AudioBuffer(2, container.getBitDepth(0), curBlockLength, container.getSampleRate(0));
                            for (int i = 0; i < container.getChannels(0); i++) {
                                // Routing uses the container's channel count, while the level key
                                // below uses source's count; source was created with that same
                                // count, so both tables see one value.
                                int[] indices = getBandIndices(container.getChannels(0), i);
                                for (int out : indices) {
                                    float percentage = Integer.parseInt((String) params.get(getBandKey(source.getChannels(), i, 2))) / 100.0f;
                                    for (int k = 0; k < stereo.getSampleCount(); k++) {
                                        stereo.setSampleLong(out, k, stereo.getSample(out, k) + ((int) (source.getSample(i, k) * percentage)));
                                    }
                                }
                            }
                            targetSession.readIntoAt(stereo, block * blockLength);
                            this.progress = (int) ((100 * block) / blocksNumber);
                        } else if (this.state == ProcessState.STOPPING) {
                            this.state = ProcessState.STOPPED;
                            return;
                        }
                    }
                }
                // Runs after either mixing branch, or when KEY_MODE names neither mode. It does
                // not run after an early return on stop or after an IOException.
                container.reset();
            } catch (IOException e) {
                e.printStackTrace();
                this.host.showDialog("Error", e.getMessage(), 3, 1, null, null);
                this.error = e;
                this.state = ProcessState.ERROR;
                return;
            }
        }
        // Reached after a full mix, when KEY_MODE names neither mode, or when params lacks
        // KEY_MODE.
        this.progress = 100;
        this.state = ProcessState.DONE;
    }

    @Override
    public final String getLocalizationModuleName() {
        // Returns the module name reported through LocalizedModule.
        return StringDecoder.ds(new byte[]{});
    }

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Builds the map on the first call only. Later calls and other instances get the same
        // object, so changes a caller makes to it persist.
        if (defaultStrings == null) {
            // Holds thirteen message labels, read in the constructor through getMessageLabel.
            HashMap messages = new HashMap();
            messages.put(LABEL_KEY_BASS, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_MIDRANGE, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_TREBLE, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_LOUDNESS, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_PAN, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_BALANCE, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_GAIN, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_DEPTH, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_SECTION_A, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_SECTION_B, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_SECTION_C, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_SECTION_D, StringDecoder.ds(new byte[]{}));
            messages.put(LABEL_KEY_SECTION_E, StringDecoder.ds(new byte[]{}));
            // Holds header labels; the G and H keys are also exposed through getKeyLabelL and
            // getKeyLabelM.
            HashMap headerLabels = new HashMap();
            headerLabels.put(LABEL_KEY_SECTION_F, StringDecoder.ds(new byte[]{}));
            headerLabels.put(LABEL_KEY_SECTION_G, StringDecoder.ds(new byte[]{}));
            headerLabels.put(LABEL_KEY_SECTION_H, StringDecoder.ds(new byte[]{}));
            // Holds dialog labels for the two mode radio buttons, read through getDialogLabel.
            HashMap dialogLabels = new HashMap();
            dialogLabels.put(OPTION_KEY_FIRST, StringDecoder.ds(new byte[]{}));
            dialogLabels.put(OPTION_KEY_SECOND, StringDecoder.ds(new byte[]{}));
            // The outer map stores each section map under its LocalizationManager section
            // constant.
            defaultStrings = new HashMap();
            defaultStrings.put(LocalizationManager.MESSAGE_SECTION, messages);
            defaultStrings.put(LocalizationManager.DIALOG_SECTION, dialogLabels);
            defaultStrings.put(LocalizationManager.HEADER_SECTION, headerLabels);
        }
        return defaultStrings;
    }

    /**
     * Builds the toolbar, views, labels and sliders, then sets rows, listeners and default slider
     * values according to getSampleRate of the active session, and finally creates the empty view.
     * The host must already have an active session, because the constructor dereferences it.
     */
    public EqualizerScreen(WorkspaceManager host) {
        this.host = host;
        this.localizer = host.getLocalizer();
        this.panel = new Toolbar(this.host);
        // Two DownloadClickListener instances, with indices 0 and 1, serve the menu button and the
        // apply button.
        this.panel.addMenuButton(new DownloadClickListener(this, 0));
        this.panel.addSeparator();
        // The apply button uses the toolbar apply icon and an empty label text.
        this.panel.addLabeledButton(R.drawable.toolbar_apply_icon, new DownloadClickListener(this, 1), "");
        // Parameters start empty here; the switch below clears the map again before storing
        // KEY_MODE.
        this.parameters = new HashMap();
        this.localizer = this.host.getLocalizer();
        // The inflated layout is wrapped in a ScrollView, which getContentView returns.
        this.scrollView = new ScrollView(WorkspaceManager.getHostContext());
        // The layout is inflated from equalizer_screen, cast to LinearLayout and held as a View
        // for the findViewById lookups below.
        View lay = (LinearLayout) WorkspaceManager.inflateLayout(R.layout.equalizer_screen);
        this.scrollView.addView(lay);
        // Fetches two group titles by id, then thirteen label views eq_label1 to eq_label13, each
        // paired with a percent view eq_percent1 to eq_percent13.
        TextView txBass = (TextView) lay.findViewById(R.id.eq_first_group_title);
        TextView txMid = (TextView) lay.findViewById(R.id.eq_second_group_title);
        TextView txTreble = (TextView) lay.findViewById(R.id.eq_label1);
        TextView txPercent1 = (TextView) lay.findViewById(R.id.eq_percent1);
        TextView txLoudness = (TextView) lay.findViewById(R.id.eq_label2);
        TextView txPercent2 = (TextView) lay.findViewById(R.id.eq_percent2);
        TextView txGain = (TextView) lay.findViewById(R.id.eq_label3);
        TextView txPercent3 = (TextView) lay.findViewById(R.id.eq_percent3);
        TextView txDepth = (TextView) lay.findViewById(R.id.eq_label4);
        TextView txPercent4 = (TextView) lay.findViewById(R.id.eq_percent4);
        TextView txPan = (TextView) lay.findViewById(R.id.eq_label5);
        TextView txPercent5 = (TextView) lay.findViewById(R.id.eq_percent5);
        TextView txBalanced = (TextView) lay.findViewById(R.id.eq_label6);
        TextView txPercent6 = (TextView) lay.findViewById(R.id.eq_percent6);
        TextView txSectionA = (TextView) lay.findViewById(R.id.eq_label7);
        TextView txPercent7 = (TextView) lay.findViewById(R.id.eq_percent7);
        TextView txSectionB = (TextView) lay.findViewById(R.id.eq_label8);
        TextView txPercent8 = (TextView) lay.findViewById(R.id.eq_percent8);
        TextView txSectionC = (TextView) lay.findViewById(R.id.eq_label9);
        TextView txPercent9 = (TextView) lay.findViewById(R.id.eq_percent9);
        TextView txSectionE = (TextView) lay.findViewById(R.id.eq_label10);
        TextView txPercent10 = (TextView) lay.findViewById(R.id.eq_percent10);
        TextView txSectionD = (TextView) lay.findViewById(R.id.eq_label11);
        TextView txPercent11 = (TextView) lay.findViewById(R.id.eq_percent11);
        TextView txSectionA2 = (TextView) lay.findViewById(R.id.eq_label12);
        TextView txPercent12 = (TextView) lay.findViewById(R.id.eq_percent12);
        TextView txSectionB2 = (TextView) lay.findViewById(R.id.eq_label13);
        TextView txPercent13 = (TextView) lay.findViewById(R.id.eq_percent13);
        // Each label text is looked up by key in the message section; labels 12 and 13 reuse the
        // SECTION_A and SECTION_B keys of labels 7 and 8.
        txBass.setText(this.localizer.getMessageLabel(this, LABEL_KEY_BASS));
        txMid.setText(this.localizer.getMessageLabel(this, LABEL_KEY_MIDRANGE));
        txTreble.setText(this.localizer.getMessageLabel(this, LABEL_KEY_TREBLE));
        txLoudness.setText(this.localizer.getMessageLabel(this, LABEL_KEY_LOUDNESS));
        txGain.setText(this.localizer.getMessageLabel(this, LABEL_KEY_GAIN));
        txDepth.setText(this.localizer.getMessageLabel(this, LABEL_KEY_DEPTH));
        txPan.setText(this.localizer.getMessageLabel(this, LABEL_KEY_PAN));
        txBalanced.setText(this.localizer.getMessageLabel(this, LABEL_KEY_BALANCE));
        txSectionA.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_A));
        txSectionB.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_B));
        txSectionC.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_C));
        txSectionE.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_E));
        txSectionD.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_D));
        txSectionA2.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_A));
        txSectionB2.setText(this.localizer.getMessageLabel(this, LABEL_KEY_SECTION_B));
        // These are the two mode radio buttons; their clicks go to a ToggleClickListener with
        // index 0 or 1 that receives both group layouts.
        MyRadioButton rbFirstMode = (MyRadioButton) lay.findViewById(R.id.eq_mode_first);
        MyRadioButton rbSecondMode = (MyRadioButton) lay.findViewById(R.id.eq_mode_second);
        rbFirstMode.setText(this.localizer.getDialogLabel(this, OPTION_KEY_FIRST));
        rbSecondMode.setText(this.localizer.getDialogLabel(this, OPTION_KEY_SECOND));
        // Fetches thirteen sliders, eq_bar1 to eq_bar13, kept both in named variables for the
        // switch below and in an array for the range loop.
        SeekBarHorizontal[] seekBars = new SeekBarHorizontal[13];
        SeekBarHorizontal seekBar1 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar1);
        seekBars[0] = seekBar1;
        SeekBarHorizontal seekBar2 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar2);
        seekBars[1] = seekBar2;
        SeekBarHorizontal seekBar3 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar3);
        seekBars[2] = seekBar3;
        SeekBarHorizontal seekBar4 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar4);
        seekBars[3] = seekBar4;
        SeekBarHorizontal seekBar5 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar5);
        seekBars[4] = seekBar5;
        SeekBarHorizontal seekBar6 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar6);
        seekBars[5] = seekBar6;
        SeekBarHorizontal seekBar7 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar7);
        seekBars[6] = seekBar7;
        SeekBarHorizontal seekBar8 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar8);
        seekBars[7] = seekBar8;
        SeekBarHorizontal seekBar9 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar9);
        seekBars[8] = seekBar9;
        SeekBarHorizontal seekBar10 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar10);
        seekBars[9] = seekBar10;
        SeekBarHorizontal seekBar11 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar11);
        seekBars[10] = seekBar11;
        SeekBarHorizontal seekBar12 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar12);
        seekBars[11] = seekBar12;
        SeekBarHorizontal seekBar13 = (SeekBarHorizontal) lay.findViewById(R.id.eq_bar13);
        seekBars[12] = seekBar13;
        // The first group holds rows 1 to 8 and the second group rows 9 to 13; the switch below
        // shows or hides rows within them.
        LinearLayout loMono = (LinearLayout) lay.findViewById(R.id.eq_first_group);
        LinearLayout loStereo = (LinearLayout) lay.findViewById(R.id.eq_second_group);
        TableRow rowBassMono = (TableRow) loMono.findViewById(R.id.eq_row1);
        TableRow rowMidMono = (TableRow) loMono.findViewById(R.id.eq_row2);
        TableRow rowTrebleMono = (TableRow) loMono.findViewById(R.id.eq_row3);
        TableRow rowLoudnessMono = (TableRow) loMono.findViewById(R.id.eq_row4);
        TableRow rowGainMono = (TableRow) loMono.findViewById(R.id.eq_row5);
        TableRow rowLoudness2Mono = (TableRow) loMono.findViewById(R.id.eq_row6);
        TableRow rowDepthMono = (TableRow) loMono.findViewById(R.id.eq_row7);
        TableRow rowPanMono = (TableRow) loMono.findViewById(R.id.eq_row8);
        TableRow[] rowsMono = {rowBassMono, rowMidMono, rowTrebleMono, rowLoudnessMono, rowGainMono, rowLoudness2Mono, rowDepthMono, rowPanMono};
        TableRow rowVeryBassSeparate = (TableRow) loStereo.findViewById(R.id.eq_row9);
        TableRow rowBassSeparate = (TableRow) loStereo.findViewById(R.id.eq_row10);
        TableRow rowMidSeparate = (TableRow) loStereo.findViewById(R.id.eq_row11);
        TableRow rowTrebleSeparate = (TableRow) loStereo.findViewById(R.id.eq_row12);
        TableRow rowPanSeparate = (TableRow) loStereo.findViewById(R.id.eq_row13);
        TableRow[] rowsSeparate = {rowVeryBassSeparate, rowBassSeparate, rowMidSeparate, rowTrebleSeparate, rowPanSeparate};
        // All thirteen sliders get the range 0 to 100 before any case sets a value, so every
        // default set below lies within range.
        for (int i = 0; i < 13; i++) {
            seekBars[i].setMin(0);
            seekBars[i].setMax(100);
        }
        rbFirstMode.setOnClickListener(new ToggleClickListener(this, loMono, loStereo, 0));
        rbSecondMode.setOnClickListener(new ToggleClickListener(this, loMono, loStereo, 1));
        // Cases 2 to 8 match the input counts covered by getBandKey. For any other value nothing
        // is set up: parameters stays empty, and processWithSettings then skips mixing and reports
        // DONE. Each case clears parameters before storing KEY_MODE, then shows rows, attaches
        // listeners and sets default values.
        switch (this.host.getPresetManager().getActiveSession().getSampleRate()) {
            // Only the first option is available: the second is disabled, matching the absence of
            // a two-output entry for 2 inputs in getBandKey and getBandIndices.
            case 2:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_FIRST);
                rbSecondMode.setEnabled(false);
                rbFirstMode.setChecked(true);
                loMono.setVisibility(View.VISIBLE);
                loStereo.setVisibility(View.GONE);
                // All first-group rows are hidden and then the first two are shown.
                int i2 = 0;
                while (i2 < rowsMono.length) {
                    rowsMono[i2].setVisibility(View.GONE);
                    i2++;
                }
                rowBassMono.setVisibility(View.VISIBLE);
                rowMidMono.setVisibility(View.VISIBLE);
                // The listener index differs per slider and per case (0 and 11 here); values are
                // set after the listeners are attached.
                seekBar1.setChangeListener(new TextPercentListener(this, txPercent1, 0));
                seekBar2.setChangeListener(new TextPercentListener(this, txPercent2, 11));
                // The two defaults of 50 add up to 100.
                seekBar1.setValue(50);
                seekBar2.setValue(50);
                break;
            // Three selects the second option. The first group is hidden as a whole, but its rows
            // 1, 2 and 8 are still set visible inside it, while the second group shows rows 9 and
            // 13.
            case 3:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_SECOND);
                rbSecondMode.setEnabled(true);
                rbSecondMode.setChecked(true);
                loMono.setVisibility(View.GONE);
                loStereo.setVisibility(View.VISIBLE);
                int i3 = 0;
                while (i3 < rowsMono.length) {
                    rowsMono[i3].setVisibility(View.GONE);
                    i3++;
                }
                for (TableRow tableRow : rowsSeparate) {
                    tableRow.setVisibility(View.GONE);
                }
                rowBassMono.setVisibility(View.VISIBLE);
                rowMidMono.setVisibility(View.VISIBLE);
                rowPanMono.setVisibility(View.VISIBLE);
                rowVeryBassSeparate.setVisibility(View.VISIBLE);
                rowPanSeparate.setVisibility(View.VISIBLE);
                seekBar1.setChangeListener(new TextPercentListener(this, txPercent1, 22));
                seekBar2.setChangeListener(new TextPercentListener(this, txPercent2, 27));
                seekBar8.setChangeListener(new TextPercentListener(this, txPercent8, 28));
                seekBar9.setChangeListener(new TextPercentListener(this, txPercent9, 29));
                // Slider 13 alone gets a ValueTextListener instead of a TextPercentListener.
                seekBar13.setChangeListener(new ValueTextListener(this, txPercent13, 0));
                // Defaults are 50 and 50 on sliders 1 and 2, 0 and 100 on sliders 8 and 9, and 0
                // on slider 13.
                seekBar1.setValue(50);
                seekBar2.setValue(50);
                seekBar8.setValue(0);
                seekBar9.setValue(100);
                seekBar13.setValue(0);
                break;
            // Four shows rows 9 and 11 of the second group and rows 1, 2, 5 and 6 of the first
            // group, after hiding rows 3, 4, 7 and 8. The listeners here are ProgressTextUpdater
            // instances with indices 0 to 5.
            case 4:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_SECOND);
                rbSecondMode.setEnabled(true);
                rbSecondMode.setChecked(true);
                loMono.setVisibility(View.GONE);
                loStereo.setVisibility(View.VISIBLE);
                int i4 = 0;
                while (i4 < rowsMono.length) {
                    rowsMono[i4].setVisibility(View.VISIBLE);
                    i4++;
                }
                for (TableRow tableRow2 : rowsSeparate) {
                    tableRow2.setVisibility(View.GONE);
                }
                rowTrebleMono.setVisibility(View.GONE);
                rowLoudnessMono.setVisibility(View.GONE);
                rowDepthMono.setVisibility(View.GONE);
                rowPanMono.setVisibility(View.GONE);
                rowVeryBassSeparate.setVisibility(View.VISIBLE);
                rowMidSeparate.setVisibility(View.VISIBLE);
                seekBar1.setChangeListener(new ProgressTextUpdater(this, txPercent1, 0));
                seekBar2.setChangeListener(new ProgressTextUpdater(this, txPercent2, 1));
                seekBar5.setChangeListener(new ProgressTextUpdater(this, txPercent5, 2));
                seekBar6.setChangeListener(new ProgressTextUpdater(this, txPercent6, 3));
                seekBar9.setChangeListener(new ProgressTextUpdater(this, txPercent9, 4));
                seekBar11.setChangeListener(new ProgressTextUpdater(this, txPercent11, 5));
                // Defaults are 25 × 4 = 100 on sliders 1, 2, 5 and 6, and 50 × 2 = 100 on sliders
                // 9 and 11.
                seekBar1.setValue(25);
                seekBar2.setValue(25);
                seekBar5.setValue(25);
                seekBar6.setValue(25);
                seekBar9.setValue(50);
                seekBar11.setValue(50);
                break;
            // Five shows rows 1, 2 and 5 to 7 of the first group and rows 9, 11 and 12 of the
            // second group; rows 3, 4, 8, 10 and 13 are hidden. Listener indices run from 6 to 16.
            case 5:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_SECOND);
                rbSecondMode.setEnabled(true);
                rbSecondMode.setChecked(true);
                loMono.setVisibility(View.GONE);
                loStereo.setVisibility(View.VISIBLE);
                int i5 = 0;
                while (i5 < rowsMono.length) {
                    rowsMono[i5].setVisibility(View.VISIBLE);
                    i5++;
                }
                for (TableRow tableRow3 : rowsSeparate) {
                    tableRow3.setVisibility(View.GONE);
                }
                rowTrebleMono.setVisibility(View.GONE);
                rowLoudnessMono.setVisibility(View.GONE);
                rowPanMono.setVisibility(View.GONE);
                rowVeryBassSeparate.setVisibility(View.VISIBLE);
                rowMidSeparate.setVisibility(View.VISIBLE);
                rowTrebleSeparate.setVisibility(View.VISIBLE);
                rowPanSeparate.setVisibility(View.GONE);
                seekBar1.setChangeListener(new ProgressTextUpdater(this, txPercent1, 6));
                seekBar2.setChangeListener(new ProgressTextUpdater(this, txPercent2, 7));
                seekBar3.setChangeListener(new ProgressTextUpdater(this, txPercent3, 8));
                seekBar4.setChangeListener(new ProgressTextUpdater(this, txPercent4, 9));
                seekBar5.setChangeListener(new ProgressTextUpdater(this, txPercent5, 10));
                seekBar6.setChangeListener(new ProgressTextUpdater(this, txPercent6, 11));
                seekBar7.setChangeListener(new ProgressTextUpdater(this, txPercent7, 12));
                seekBar9.setChangeListener(new ProgressTextUpdater(this, txPercent9, 13));
                seekBar10.setChangeListener(new ProgressTextUpdater(this, txPercent10, 14));
                seekBar11.setChangeListener(new ProgressTextUpdater(this, txPercent11, 15));
                seekBar12.setChangeListener(new ProgressTextUpdater(this, txPercent12, 16));
                // Defaults are 20 × 5 = 100 on sliders 1, 2, 5, 6 and 7, and 33 × 3 = 99 on
                // sliders 9, 11 and 12; sliders 3, 4 and 10 get a listener but no value here.
                seekBar1.setValue(20);
                seekBar2.setValue(20);
                seekBar5.setValue(20);
                seekBar6.setValue(20);
                seekBar7.setValue(20);
                seekBar9.setValue(33);
                seekBar11.setValue(33);
                seekBar12.setValue(33);
                break;
            // Six shows rows 1, 2 and 5 to 8 of the first group and rows 9, 11, 12 and 13 of the
            // second group. All thirteen sliders get listeners, with indices 17 to 29.
            case 6:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_SECOND);
                rbSecondMode.setEnabled(true);
                rbSecondMode.setChecked(true);
                loMono.setVisibility(View.GONE);
                loStereo.setVisibility(View.VISIBLE);
                int i6 = 0;
                while (i6 < rowsMono.length) {
                    rowsMono[i6].setVisibility(View.VISIBLE);
                    i6++;
                }
                for (TableRow tableRow4 : rowsSeparate) {
                    tableRow4.setVisibility(View.GONE);
                }
                rowTrebleMono.setVisibility(View.GONE);
                rowLoudnessMono.setVisibility(View.GONE);
                rowVeryBassSeparate.setVisibility(View.VISIBLE);
                rowMidSeparate.setVisibility(View.VISIBLE);
                rowTrebleSeparate.setVisibility(View.VISIBLE);
                rowPanSeparate.setVisibility(View.VISIBLE);
                seekBar1.setChangeListener(new ProgressTextUpdater(this, txPercent1, 17));
                seekBar2.setChangeListener(new ProgressTextUpdater(this, txPercent2, 18));
                seekBar3.setChangeListener(new ProgressTextUpdater(this, txPercent3, 19));
                seekBar4.setChangeListener(new ProgressTextUpdater(this, txPercent4, 20));
                seekBar5.setChangeListener(new ProgressTextUpdater(this, txPercent5, 21));
                seekBar6.setChangeListener(new ProgressTextUpdater(this, txPercent6, 22));
                seekBar8.setChangeListener(new ProgressTextUpdater(this, txPercent8, 23));
                seekBar7.setChangeListener(new ProgressTextUpdater(this, txPercent7, 24));
                seekBar9.setChangeListener(new ProgressTextUpdater(this, txPercent9, 25));
                seekBar10.setChangeListener(new ProgressTextUpdater(this, txPercent10, 26));
                seekBar11.setChangeListener(new ProgressTextUpdater(this, txPercent11, 27));
                seekBar13.setChangeListener(new ProgressTextUpdater(this, txPercent13, 28));
                seekBar12.setChangeListener(new ProgressTextUpdater(this, txPercent12, 29));
                // These defaults repeat the five-value case and add 0 on sliders 8 and 13.
                seekBar1.setValue(20);
                seekBar2.setValue(20);
                seekBar5.setValue(20);
                seekBar6.setValue(20);
                seekBar7.setValue(20);
                seekBar8.setValue(0);
                seekBar9.setValue(33);
                seekBar11.setValue(33);
                seekBar12.setValue(33);
                seekBar13.setValue(0);
                break;
            // Seven shows every first-group row except row 8 and every second-group row except row
            // 13. TextPercentListener indices are 1 to 10 and 12; index 11 is not used here.
            case 7:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_SECOND);
                rbSecondMode.setEnabled(true);
                rbSecondMode.setChecked(true);
                loMono.setVisibility(View.GONE);
                loStereo.setVisibility(View.VISIBLE);
                int i7 = 0;
                while (i7 < rowsMono.length) {
                    rowsMono[i7].setVisibility(View.VISIBLE);
                    i7++;
                }
                for (TableRow tableRow5 : rowsSeparate) {
                    tableRow5.setVisibility(View.VISIBLE);
                }
                rowPanSeparate.setVisibility(View.GONE);
                rowPanMono.setVisibility(View.GONE);
                seekBar1.setChangeListener(new TextPercentListener(this, txPercent1, 1));
                seekBar2.setChangeListener(new TextPercentListener(this, txPercent2, 2));
                seekBar3.setChangeListener(new TextPercentListener(this, txPercent3, 3));
                seekBar4.setChangeListener(new TextPercentListener(this, txPercent4, 4));
                seekBar5.setChangeListener(new TextPercentListener(this, txPercent5, 5));
                seekBar6.setChangeListener(new TextPercentListener(this, txPercent6, 6));
                seekBar7.setChangeListener(new TextPercentListener(this, txPercent7, 7));
                seekBar9.setChangeListener(new TextPercentListener(this, txPercent9, 8));
                seekBar10.setChangeListener(new TextPercentListener(this, txPercent10, 9));
                seekBar11.setChangeListener(new TextPercentListener(this, txPercent11, 10));
                seekBar12.setChangeListener(new TextPercentListener(this, txPercent12, 12));
                // Defaults are 15 + 15 + 14 × 5 = 100 on sliders 1 to 7, and 25 × 4 = 100 on
                // sliders 9 to 12.
                seekBar1.setValue(15);
                seekBar2.setValue(15);
                seekBar3.setValue(14);
                seekBar4.setValue(14);
                seekBar5.setValue(14);
                seekBar6.setValue(14);
                seekBar7.setValue(14);
                seekBar9.setValue(25);
                seekBar10.setValue(25);
                seekBar11.setValue(25);
                seekBar12.setValue(25);
                break;
            // Eight shows every row in both groups, and all thirteen sliders get a
            // TextPercentListener with indices 13 to 26, except 22.
            case 8:
                this.parameters.clear();
                this.parameters.put(KEY_MODE, MODE_SECOND);
                rbSecondMode.setEnabled(true);
                rbSecondMode.setChecked(true);
                loMono.setVisibility(View.GONE);
                loStereo.setVisibility(View.VISIBLE);
                for (TableRow tableRow6 : rowsMono) {
                    tableRow6.setVisibility(View.VISIBLE);
                }
                for (TableRow tableRow7 : rowsSeparate) {
                    tableRow7.setVisibility(View.VISIBLE);
                }
                seekBar1.setChangeListener(new TextPercentListener(this, txPercent1, 13));
                seekBar2.setChangeListener(new TextPercentListener(this, txPercent2, 14));
                seekBar3.setChangeListener(new TextPercentListener(this, txPercent3, 15));
                seekBar4.setChangeListener(new TextPercentListener(this, txPercent4, 16));
                seekBar5.setChangeListener(new TextPercentListener(this, txPercent5, 17));
                seekBar6.setChangeListener(new TextPercentListener(this, txPercent6, 18));
                seekBar8.setChangeListener(new TextPercentListener(this, txPercent8, 19));
                seekBar7.setChangeListener(new TextPercentListener(this, txPercent7, 20));
                seekBar9.setChangeListener(new TextPercentListener(this, txPercent9, 21));
                seekBar10.setChangeListener(new TextPercentListener(this, txPercent10, 23));
                seekBar11.setChangeListener(new TextPercentListener(this, txPercent11, 24));
                seekBar13.setChangeListener(new TextPercentListener(this, txPercent13, 25));
                seekBar12.setChangeListener(new TextPercentListener(this, txPercent12, 26));
                // These defaults match the seven-value case and add 0 on sliders 8 and 13.
                seekBar1.setValue(15);
                seekBar2.setValue(15);
                seekBar3.setValue(14);
                seekBar4.setValue(14);
                seekBar5.setValue(14);
                seekBar6.setValue(14);
                seekBar7.setValue(14);
                seekBar8.setValue(0);
                seekBar9.setValue(25);
                seekBar10.setValue(25);
                seekBar11.setValue(25);
                seekBar12.setValue(25);
                seekBar13.setValue(0);
                break;
        }
        // Built after the switch; getEmptyView returns it.
        this.rootLayout = new LinearLayout(WorkspaceManager.getHostContext());
        this.rootLayout.setBackgroundResource(R.drawable.equalizer_background);
    }

    // The mix keeps the length: the range maps onto itself.
    @Override
    public EffectPair create(TimeRange range, Map params) {
        return new EffectPair(range.clone(), range.clone());
    }
}
