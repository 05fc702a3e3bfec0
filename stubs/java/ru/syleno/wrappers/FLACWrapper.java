package ru.syleno.wrappers;

// Stands in for the maker's native FLAC encoder wrapper (ru.syleno.wrappers.FLACWrapper), which the
// first commit calls but does not hold. Only the members FlacEncoder calls; the encoding is handed
// on to net.sourceforge.javaflacencoder:java-flac-encoder.

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

public final class FLACWrapper {
    private final FLACEncoder encoder = new FLACEncoder();
    private final FLACFileOutputStream output;
    private final int channels;
    // Frames added but not yet encoded: the encoder's own count fails once they filled whole blocks.
    private int pending;

    /** Writes to the file at path. */
    public FLACWrapper(String path, int sampleRate, int channels, int bitsPerSample, int compression) {
        this(open(path), sampleRate, channels, bitsPerSample, compression);
    }

    /** Writes to an open file descriptor, which this wrapper then owns. */
    public FLACWrapper(int fd, int sampleRate, int channels, int bitsPerSample, int compression) {
        this(open(fd), sampleRate, channels, bitsPerSample, compression);
    }

    private FLACWrapper(FLACFileOutputStream output, int sampleRate, int channels, int bitsPerSample, int compression) {
        this.output = output;
        this.channels = channels;
        StreamConfiguration stream = new StreamConfiguration(channels, StreamConfiguration.DEFAULT_MIN_BLOCK_SIZE,
                StreamConfiguration.DEFAULT_MAX_BLOCK_SIZE, sampleRate, bitsPerSample);
        encoder.setStreamConfiguration(stream);
        encoder.setEncodingConfiguration(configurationFor(compression));
        encoder.setOutputStream(output);
        try {
            encoder.openFLACStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Compression levels 0..8: the low levels use fixed predictors only, the higher ones search
    // LPC orders up to 4 + level.
    private static EncodingConfiguration configurationFor(int compression) {
        EncodingConfiguration config = new EncodingConfiguration();
        if (compression <= 2) {
            config.setSubframeType(EncodingConfiguration.SubframeType.FIXED);
        } else {
            config.setSubframeType(EncodingConfiguration.SubframeType.EXHAUSTIVE);
            config.setMaxLPCOrder(Math.min(EncodingConfiguration.MAX_LPC_ORDER, 4 + compression));
        }
        return config;
    }

    private static FLACFileOutputStream open(String path) {
        try {
            return new FLACFileOutputStream(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static FLACFileOutputStream open(int fd) {
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
            return new FLACFileOutputStream(new FileOutputStream(pfd.getFileDescriptor()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Interleaved samples, channels values per frame. */
    public synchronized void putData(int[] interleaved) {
        encoder.addSamples(interleaved, interleaved.length / channels);
        pending += interleaved.length / channels;
        try {
            pending -= encoder.encodeSamples(encoder.fullBlockSamplesAvailableToEncode(), false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Encodes what is left, rewrites the stream header and closes the output. */
    public synchronized void close() {
        try {
            encoder.encodeSamples(pending, true);
            output.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
