/*
 * Converts a time range of an AudioBuffer to a target sample rate and bit depth through a Speex
 * resampler, and also acts as screen content, converter and localized module. resample does all
 * the work: it reads the target format from an options map, narrows input samples to 16-bit
 * shorts, resamples them, then widens them to the target depth in a new buffer. State and progress
 * are set around that call, and stop only changes the reported state. Localized strings are built
 * once into a static map shared by every instance.
 */
package audio;

import app.audio.LocalizedModule;
import app.audio.LocalizationManager;
import app.audio.TimeRange;

import app.audio2.AudioBuffer;

import android.view.View;

import strings.StringDecoder;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import processing.Converter;

import editor.ui.Toolbar;

import app.help.FormatUtils;
import app.help.ScreenContent;


import ru.syleno.wrappers.SpeexResampler;

import processing.ProcessState;

public final class AudioResampler implements ScreenContent, Converter, LocalizedModule
{
    /**
     * Option keys that resample looks up; their map values must be decimal Strings because they
     * are cast and passed to Integer.parseInt.
     */
    public static final String sampleRateKey = StringDecoder.decode(new byte[]{});
    public static final String bitDepthKey = StringDecoder.decode(new byte[]{});

    static
    {
        // The decoded value is not used.
        StringDecoder.decode(new byte[]{});
    }

    private static final String localeRootKey = StringDecoder.decode(new byte[]{});
    private static final String firstMessageKey = StringDecoder.decode(new byte[]{});
    private static final String secondMessageKey = StringDecoder.decode(new byte[]{});
    private static final String thirdMessageKey = StringDecoder.decode(new byte[]{});
    private static final String localeSecondKey = StringDecoder.decode(new byte[]{});
    private static final String firstDialogKey = StringDecoder.decode(new byte[]{});
    private static final String secondDialogKey = StringDecoder.decode(new byte[]{});
    private static final String localeFinalKey = StringDecoder.decode(new byte[]{});

    /**
     * Set to 0 when resample starts and to 100 when it returns; no other value is ever stored.
     */
    private int progress;
    /**
     * Kept between calls so that a later resample with the same source rate, target rate and
     * channel count reuses it.
     */
    private SpeexResampler resampler = null;
    private ProcessState state = ProcessState.NOT_STARTED;
    /**
     * Built on the first getDefaultLocalizedStrings call and then shared by all instances of this
     * class.
     */
    private static HashMap localizedStringsCache;

    @Override
    public final ProcessState getState()
    {
        return this.state;
    }

    public final AudioBuffer resample(HashMap options, TimeRange timeRange, AudioBuffer input)
    {
        this.state = ProcessState.IN_PROCESS;
        this.progress = 0;

        // A missing option falls back to 44100 Hz and 16 bits, but a present value that is not a
        // number makes parseInt throw NumberFormatException before any audio is read.
        final int targetSampleRate = options.get(sampleRateKey) != null ? Integer.parseInt((String)options.get(sampleRateKey)) : 44100;
        final int targetBitDepth = options.get(bitDepthKey) != null ? Integer.parseInt((String)options.get(bitDepthKey)) : 16;
        final int originalSampleRate = input.getSampleRate();
        final int originalBitDepth = input.getBitDepth();

        // Any one mismatch rebuilds it: 48000 Hz input after a 44100 Hz call gets a new resampler,
        // while a repeat call with the same format keeps the old one and its state.
        if (resampler == null || resampler.getSourceSampleRate() != originalSampleRate || resampler.getDestinationSampleRate() != targetSampleRate || resampler.getCurrentChannels() != input.getChannels())
        {
            resampler = new SpeexResampler(
                input.getChannels(),
                originalSampleRate,
                targetSampleRate,
                5
            );
        }

        final byte[] rawBytes = input.extractBytes(timeRange);
        final ByteBuffer inputBuffer = ByteBuffer.wrap(rawBytes);
        // One short per input sample: 4096 bytes at 32 bits give 4096 / 4 = 1024 entries.
        final short[] scaledInput = new short[inputBuffer.limit() / (input.getBitDepth() / 8)];

        if (originalBitDepth == 16)
        {
            // ByteBuffer reads big-endian by default, so 16-bit input bytes are taken in that
            // order.
            inputBuffer.asShortBuffer().get(scaledInput);
        }
        else if (originalBitDepth == 32)
        {
            inputBuffer.rewind();
            for (int i = 0; i < scaledInput.length; i++)
            {
                // The unsigned shift keeps the top 16 bits of each 32-bit sample: 0x12345678
                // becomes 0x1234, and 0xFFFF0000 becomes 0xFFFF, which the cast reads as -1.
                scaledInput[i] = (short)(inputBuffer.getInt() >>> 16);
            }
        }

        final short[] resampledOutput = resampler.resampleInterleavedShort(scaledInput);
        // Samples are interleaved by channel, so dividing by the channel count gives frames: 2
        // channels and 882 shorts make 441 frames.
        final AudioBuffer result = new AudioBuffer(input.getChannels(), targetBitDepth, resampledOutput.length / input.getChannels(), targetSampleRate);

        if (targetBitDepth == 16)
        {
            // Two bytes per sample, written big-endian to match how the input was read.
            final ByteBuffer outputBuffer = ByteBuffer.allocate(resampledOutput.length * 2);
            outputBuffer.asShortBuffer().put(resampledOutput);
            result.writeBytes(0, outputBuffer.array());
        }
        else if (targetBitDepth == 32)
        {
            final int[] scaledUp = new int[resampledOutput.length];
            for (int i = 0; i < scaledUp.length; i++)
            {
                // Puts each short in the high half of an int, so 0x1234 becomes 0x12340000; the
                // low 16 bits stay zero, so 32-bit input comes out with its low bits lost.
                scaledUp[i] = resampledOutput[i] << 16;
            }
            final ByteBuffer outputBuffer = ByteBuffer.allocate(resampledOutput.length * 4);
            outputBuffer.asIntBuffer().put(scaledUp);
            result.writeBytes(0, outputBuffer.array());
        }

        // resample never reads state, so a stop made during the call is replaced by DONE here.
        this.progress = 100;
        this.state = ProcessState.DONE;

        return result;
    }

    @Override
    public final void refresh()
    {
        // Delegates wholly to FormatUtils.update and touches no field of this object.
        FormatUtils.update();
    }

    @Override
    public final Map getDefaultLocalizedStrings()
    {
        // The maps are filled only when the static field is still null, so later calls skip this
        // block.
        if (localizedStringsCache == null)
        {
            final HashMap sectionHeaders = new HashMap();
            sectionHeaders.put(localeRootKey, StringDecoder.decode(new byte[]{}));
            final HashMap sectionInstructions = new HashMap();
            sectionInstructions.put(firstMessageKey, StringDecoder.decode(new byte[]{}));
            sectionInstructions.put(secondMessageKey, StringDecoder.decode(new byte[]{}));
            sectionInstructions.put(thirdMessageKey, StringDecoder.decode(new byte[]{}));

            // This key goes into the message section, beside the three message keys, not into the
            // dialog section.
            sectionInstructions.put(localeSecondKey, StringDecoder.decode(new byte[]{}));
            final HashMap localeHeaders = new HashMap();
            localeHeaders.put(firstDialogKey, StringDecoder.decode(new byte[]{}));
            localeHeaders.put(secondDialogKey, StringDecoder.decode(new byte[]{}));
            localeHeaders.put(localeFinalKey, StringDecoder.decode(new byte[]{}));
            localizedStringsCache = new HashMap();
            localizedStringsCache.put(LocalizationManager.HEADER_SECTION, sectionHeaders);
            localizedStringsCache.put(LocalizationManager.MESSAGE_SECTION, sectionInstructions);
            localizedStringsCache.put(LocalizationManager.DIALOG_SECTION, localeHeaders);
        }

        // The same mutable map is returned every time, so a caller that changes it changes what
        // later calls return.
        return localizedStringsCache;
    }

    @Override
    public final String getLocalizationModuleName()
    {
        return StringDecoder.decode(new byte[]{});
    }

    @Override
    public final int getProgress()
    {
        return this.progress;
    }

    /**
     * This getter and the empty-view and toolbar getters below all return null, so callers get no
     * view or toolbar from this class.
     */
    @Override
    public final View getContentView()
    {
        return null;
    }

    @Override
    public final View getEmptyView()
    {
        return null;
    }

    @Override
    public final Toolbar getPresenter()
    {
        return null;
    }

    @Override
    public final void stop()
    {
        // Only the state changes; progress and the cached resampler stay as they were.
        this.state = ProcessState.STOPPED;
    }

    @Override
    public final Exception getError()
    {
        // Returns null even after a failure; exceptions from resample go straight to its caller
        // instead.
        return null;
    }
}
