package ru.syleno.wrappers;

/**
 * Stands in for the maker's native resampler wrapper (ru.syleno.wrappers.SpeexResampler, the Speex
 * resampler underneath), which is not available. The work is handed on to Debian's libspeexdsp
 * through the JNI shim stubs/native/speexresampler.c (library "speexresampler", loaded through
 * java.library.path). Interleaved 16-bit samples in, interleaved 16-bit samples out.
 */
public class SpeexResampler {
    static {
        System.loadLibrary("speexresampler");
    }

    private final int channels;
    private final int sourceSampleRate;
    private final int destinationSampleRate;
    private long handle;

    public SpeexResampler(int channels, int sourceSampleRate, int destinationSampleRate, int quality) {
        this.channels = channels;
        this.sourceSampleRate = sourceSampleRate;
        this.destinationSampleRate = destinationSampleRate;
        this.handle = nativeInit(channels, sourceSampleRate, destinationSampleRate, quality);
        if (this.handle == 0L) {
            throw new IllegalArgumentException("speex resampler: cannot init " + channels + " ch "
                    + sourceSampleRate + " -> " + destinationSampleRate);
        }
    }

    public int getCurrentChannels() {
        return channels;
    }

    public int getSourceSampleRate() {
        return sourceSampleRate;
    }

    public int getDestinationSampleRate() {
        return destinationSampleRate;
    }

    // Resamples one block of interleaved frames; the filter state carries over to the next block.
    public synchronized short[] resampleInterleavedShort(short[] input) {
        return nativeProcess(handle, input, channels, sourceSampleRate, destinationSampleRate);
    }

    public synchronized void release() {
        if (handle != 0L) {
            nativeDestroy(handle);
            handle = 0L;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    private static native long nativeInit(int channels, int inRate, int outRate, int quality);

    private static native short[] nativeProcess(long handle, short[] input, int channels, int inRate, int outRate);

    private static native void nativeDestroy(long handle);
}
