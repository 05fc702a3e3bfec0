package ru.syleno.wrappers.vorbis;

// Stands in for the maker's native Vorbis encoder wrapper (ru.syleno.wrappers.vorbis.VorbisEncoder),
// which the first commit calls but does not hold. Only the members BitrateSettings (the Vorbis
// encoder) calls. No Java Vorbis encoder is served on Maven Central, so the work is handed on to
// Debian's libvorbis/libvorbisenc/libogg through a small JNI shim (library "vorbis-shim", source
// stubs/native/vorbis-shim.c). Each call returns the Ogg pages that are complete so far, ready to be
// written to the file one after another.

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VorbisEncoder {
    static {
        System.loadLibrary("vorbis-shim");
    }

    private long handle;

    /** Quality-based VBR, quality from -0.1 to 1.0; returns the header pages. */
    public List<byte[]> startVbrMode(int channels, int sampleRate, float quality) {
        handle = initVbr(channels, sampleRate, quality);
        if (handle == 0) {
            throw new IllegalStateException("vorbis_encode_init_vbr failed");
        }
        return pages(headers(handle));
    }

    /** Managed bitrate in bit/s; -1 leaves a bound unset. Returns the header pages. */
    public List<byte[]> startManagedMode(int channels, int sampleRate, long maxBitrate, long nominalBitrate, long minBitrate) {
        handle = initManaged(channels, sampleRate, maxBitrate, nominalBitrate, minBitrate);
        if (handle == 0) {
            throw new IllegalStateException("vorbis_encode_init failed");
        }
        return pages(headers(handle));
    }

    /** One float array per channel, in 16-bit sample scale. Returns the pages completed. */
    public List<byte[]> sendNextData(float[][] pcm) {
        float[][] scaled = new float[pcm.length][];
        for (int ch = 0; ch < pcm.length; ch++) {
            scaled[ch] = new float[pcm[ch].length];
            for (int i = 0; i < pcm[ch].length; i++) {
                scaled[ch][i] = pcm[ch][i] / 32768f;
            }
        }
        return pages(encode(handle, scaled));
    }

    /** Ends the stream and frees the encoder. Returns the last pages. */
    public List<byte[]> releaseEncoder() {
        List<byte[]> last = new ArrayList<>();
        if (handle != 0) {
            last = pages(finish(handle));
            handle = 0;
        }
        return last;
    }

    private static List<byte[]> pages(byte[][] pages) {
        return pages == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(pages));
    }

    private static native long initVbr(int channels, int sampleRate, float quality);

    private static native long initManaged(int channels, int sampleRate, long max, long nominal, long min);

    private static native byte[][] headers(long handle);

    private static native byte[][] encode(long handle, float[][] pcm);

    private static native byte[][] finish(long handle);
}
