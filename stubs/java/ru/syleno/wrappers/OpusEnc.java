package ru.syleno.wrappers;

// Stands in for the maker's native Opus file encoder wrapper (ru.syleno.wrappers.OpusEnc), which
// the first commit calls but does not hold. Only the members OpusEncoder calls; the Opus packets
// come from io.github.jaredmdobson:concentus and the Ogg Opus file is written with
// org.gagravarr:vorbis-java-core. Opus codes at 48 kHz: other input rates are brought to 48 kHz
// by linear interpolation before encoding.

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import app.audio.settings.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;
import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusFile;
import org.gagravarr.opus.OpusInfo;
import org.gagravarr.opus.OpusTags;

public final class OpusEnc {
    private static final int OPUS_RATE = 48000;
    // Frame durations Opus codes, in tenths of a millisecond
    private static final int[] FRAME_TENTHS_MS = {25, 50, 100, 200, 400, 600};

    private final OutputStream stream;
    private final int inputRate;
    private final int channels;
    private io.github.jaredmdobson.concentus.OpusEncoder encoder;
    private OpusFile file;
    private int frameSize = OPUS_RATE / 50;
    private short[] pending = new short[0];
    private int pendingFrames;
    private double resamplePos;
    private short[] lastFrame;
    private long granule;
    private final byte[] packet = new byte[4000];

    public OpusEnc(int fd, int sampleRate, int channels) {
        this(new FileOutputStream(ParcelFileDescriptor.adoptFd(fd).getFileDescriptor()), sampleRate, channels);
    }

    public OpusEnc(String path, int sampleRate, int channels) {
        this(openPath(path), sampleRate, channels);
    }

    private OpusEnc(OutputStream stream, int sampleRate, int channels) {
        this.stream = stream;
        this.inputRate = sampleRate;
        this.channels = channels;
        this.lastFrame = new short[channels];
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(OPUS_RATE, channels, OpusApplication.OPUS_APPLICATION_AUDIO);
        } catch (OpusException e) {
            throw new RuntimeException(e);
        }
    }

    private static OutputStream openPath(String path) {
        try {
            return new FileOutputStream(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the OpusEncoder panel's parameters: bitrate in kbit/s, complexity 0..10, frame size in
     * milliseconds as the panel writes it ("2.5" to "60"); another frame size keeps 20 ms.
     */
    public void setEncoderParams(Map params) {
        if (params.containsKey(OpusEncoder.bitrateKey)) {
            encoder.setBitrate(Integer.parseInt((String) params.get(OpusEncoder.bitrateKey)) * 1000);
        }
        if (params.containsKey(OpusEncoder.complexityKey)) {
            encoder.setComplexity(Integer.parseInt((String) params.get(OpusEncoder.complexityKey)));
        }
        if (params.containsKey(OpusEncoder.frameSizeKey)) {
            int tenths = Math.round(Float.parseFloat((String) params.get(OpusEncoder.frameSizeKey)) * 10);
            // concentus codes 2.5 ms frames as silence: those are coded as 5 ms frames.
            if (tenths == 25) tenths = 50;
            for (int allowed : FRAME_TENTHS_MS) {
                if (tenths == allowed) frameSize = OPUS_RATE * tenths / 10000;
            }
        }
    }

    private OpusFile file() {
        if (file == null) {
            OpusInfo info = new OpusInfo();
            info.setNumChannels(channels);
            info.setSampleRate(inputRate);
            info.setPreSkip(encoder.getLookahead());
            file = new OpusFile(stream, info, new OpusTags());
        }
        return file;
    }

    /** Interleaved 16-bit samples at the input rate. */
    public synchronized void writeInterleavedShorts(short[] samples) {
        short[] resampled = resample(samples);
        short[] joined = new short[pendingFrames * channels + resampled.length];
        System.arraycopy(pending, 0, joined, 0, pendingFrames * channels);
        System.arraycopy(resampled, 0, joined, pendingFrames * channels, resampled.length);
        int frames = joined.length / channels;
        int offset = 0;
        while (frames - offset >= frameSize) {
            encodeFrame(joined, offset);
            offset += frameSize;
        }
        pendingFrames = frames - offset;
        pending = new short[pendingFrames * channels];
        System.arraycopy(joined, offset * channels, pending, 0, pending.length);
    }

    private void encodeFrame(short[] samples, int frameOffset) {
        try {
            int length = encoder.encode(samples, frameOffset * channels, frameSize, packet, 0, packet.length);
            byte[] data = new byte[length];
            System.arraycopy(packet, 0, data, 0, length);
            OpusAudioData audio = new OpusAudioData(data);
            granule += frameSize;
            audio.setGranulePosition(granule);
            file().writeAudioData(audio);
        } catch (OpusException e) {
            throw new RuntimeException(e);
        }
    }

    // Linear interpolation from the input rate to 48 kHz, carrying the position and the last
    // input frame over from one call to the next.
    private short[] resample(short[] samples) {
        if (inputRate == OPUS_RATE) {
            return samples;
        }
        int inFrames = samples.length / channels;
        double step = (double) inputRate / OPUS_RATE;
        int outFrames = (int) Math.max(0, Math.ceil((inFrames - resamplePos) / step));
        short[] out = new short[outFrames * channels];
        double pos = resamplePos;
        for (int i = 0; i < outFrames; i++, pos += step) {
            int index = (int) Math.floor(pos);
            double frac = pos - index;
            for (int ch = 0; ch < channels; ch++) {
                int a = index < 0 ? lastFrame[ch] : samples[index * channels + ch];
                int b = index + 1 < inFrames ? samples[(index + 1) * channels + ch] : a;
                out[i * channels + ch] = (short) Math.round(a + (b - a) * frac);
            }
        }
        resamplePos = pos - inFrames;
        if (inFrames > 0) {
            System.arraycopy(samples, (inFrames - 1) * channels, lastFrame, 0, channels);
        }
        return out;
    }

    /** Pads and encodes the last frame, then closes the file. */
    public synchronized void close() {
        if (pendingFrames > 0) {
            short[] last = new short[frameSize * channels];
            System.arraycopy(pending, 0, last, 0, pending.length);
            encodeFrame(last, 0);
            pendingFrames = 0;
        }
        try {
            file().close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
