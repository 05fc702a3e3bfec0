/*
 * Wraps a single-track TrackContainer as a Converter. It exposes the track's format and length,
 * reads samples into AudioBuffers, and reports state, progress and the last caught error through
 * shared fields. split, decodeRange and readRange set IN_PROCESS and 0 at the start, and finish
 * with DONE and 100 or record ERROR. The constructor delegates to reset, which must run before any
 * read because it creates the container, adds the track and binds a new WaveformBuilder to this
 * session. The track-indexed container calls all pass index 0.
 */
package app.audio;

import app.audio.track.TrackContainer;
import app.audio2.AudioBuffer;
import app.galdalio.TrackInfo;
import processing.Converter;
import processing.ProcessState;

import java.io.IOException;

public class AudioSession implements Converter {
    private String fileName;
    private TrackInfo filter;
    private IOException error;
    /**
     * Gates every container access. reset sets it true; the false branches either throw
     * NullPointerException or work only on the caller's buffer.
     */
    private boolean ready = true;
    private int channels;
    private int bitDepth;
    private int progressValue;
    private ProcessState status = ProcessState.NOT_STARTED;
    private WaveformBuilder waveform;
    /**
     * reset sets this to 2 when sample rate and length are both nonzero, and to 1 otherwise;
     * getProgress reports 0 only when it equals 7.
     */
    private int saveMode = 2;
    /**
     * Replaced on each reset, after the previous container has been reset and flushed.
     */
    private TrackContainer file;

    public AudioSession(int channels, int bitDepth, int sampleRate, long length, String fileName) {
        this.fileName = fileName;
        reset(channels, bitDepth, sampleRate, length);
    }

    public final void setFilter(TrackInfo filter) {

        this.filter = filter;
    }

    /**
     * Fills buffer at offset from track 0 and returns the container's count. A null range means
     * the whole buffer, so a buffer of 480 samples gives 0 to 479. When not ready, the samples in
     * range are copied within the same buffer to offset, and the range length is returned.
     */
    public synchronized long readInto(AudioBuffer buffer, TimeRange from, long offset) throws IOException {
        if (from == null) {
            from = new TimeRange(0, buffer.getSampleCount() - 1);
        }
        if (ready) {
            return file.fillTrack(0, buffer, from, offset);
        } else {
            buffer.writeBytes((int)offset, buffer.extractBytes(from));
            return from.getLength();
        }
    }

    /**
     * The nested call reenters the same monitor, because both methods synchronize on this session;
     * the returned count is dropped, and split relies on this to place each chunk.
     */
    public synchronized void readIntoAt(AudioBuffer buffer, long position) throws IOException {
        readInto(buffer, null, position);
    }

    public final int getBitDepth() {
        return bitDepth;
    }

    @Override
    public final ProcessState getState() {
        return status;
    }

    /**
     * Taken from the container's track 0; throws NullPointerException when not ready.
     */
    public final int getSampleRate() {
        if (ready) {
            return file.getChannels(0);
        }
        throw new NullPointerException();
    }

    @Override
    public final int getProgress() {
        if (saveMode == 7) {
            return 0;
        }
        return progressValue;
    }

    /**
     * Copies range into a new session named fileName in chunks of channels*10 samples, each
     * decoded here and written into the result at its offset. The chunk count is length/chunk + 1,
     * so 2 channels (chunk 20) and length 45 give 3 chunks starting at 0, 20 and 40, with the last
     * end clamped to the range end. Any filter is copied onto the result.
     */
    public AudioSession split(TimeRange range, String fileName) throws IOException {
        status = ProcessState.IN_PROCESS;
        progressValue = 0;
        final int maxHeapSize = 10;

        AudioSession result = new AudioSession(this.channels, this.bitDepth, getSampleRate(), range.getLength(), fileName);
        int desiredSize2 = (channels * maxHeapSize);
        int numberOfBits = (int) (range.getLength() / desiredSize2 + 1);
        for (int i = 0; i < numberOfBits; i++) {

            TimeRange r = new TimeRange(range.getStart() + desiredSize2 * i, range.getStart() + i * desiredSize2 + desiredSize2 - 1);

            if (i == numberOfBits - 1) {
                r.setEnd(range.getEnd());
            }
            AudioBuffer buffer = decodeRange(r);
            result.readIntoAt(buffer, i * desiredSize2);
            // Before the final 100 this peaks at (n-1)*100/n, for example 66 with 3 chunks.
            progressValue = i * 100 / numberOfBits;
        }
        if (filter != null) {
            result.setFilter(filter.copy(true));
        }
        progressValue = 100;
        status = ProcessState.DONE;
        return result;
    }

    /**
     * Half of maxMemory minus totalMemory, divided by sampleRate and bytes per sample. With
     * 200,000,000 spare it is 100,000,000; at 44100 and 16 bits that gives 100,000,000/44100 =
     * 2267, then 2267/2 = 1133. A sampleRate of 0 or a bitDepth below 8 makes the integer division
     * throw ArithmeticException.
     */
    public final int maxChunkSize(int sampleRate) {
        long memory = (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 2L;
        return (int) (memory / sampleRate / (bitDepth / 8));
    }

    /**
     * Largest positive sample for 16- and 32-bit depths; any other depth yields 0.
     */
    public final int getMaxValue() {
        switch (bitDepth) {
            case 16:
                return 32767;
            case 32:
                return Integer.MAX_VALUE;
            default:
                return 0;
        }
    }

    @Override
    public final Exception getError() {
        return error;
    }

    /**
     * Returns the waveform's min/max pair for channel at sample x, or null when no waveform
     * exists.
     */
    public short[] getSamples(int channel, long x) {
        if(waveform != null) {
            return waveform.samplesAt(channel, x);
        }
        return null;
    }

    public final WaveformBuilder getWaveform() {
        return waveform;
    }

    /**
     * Only sets STOPPING; split, decodeRange and readRange overwrite status when they finish.
     */
    @Override
    public final void stop() {
        status = ProcessState.STOPPING;
    }

    public final long getLength() {
        if (ready) {
            return file.getLength(0);
        }
        throw new NullPointerException();
    }

    public final int getChannels() {
        return channels;
    }

    /**
     * Returns at once when ready; otherwise throws NullPointerException if start lies before the
     * length.
     */
    public void checkRange(int channel, long start) {
        if (ready) {
            return;
        }

        if(start < getLength()) {
            throw new NullPointerException();
        }
    }

    /**
     * A runtime failure from the container is stored as an IOException with status ERROR instead
     * of being thrown.
     */
    public void flushRange(long start, long end) {
        if(ready) {
            try {
                file.padTrack(start, end);
            } catch (RuntimeException e) {
                error = new IOException(e);
                status = ProcessState.ERROR;
                e.printStackTrace();
            }
            return;
        }

        throw new NullPointerException();
    }

    /**
     * Allocates a buffer of the range length and fills it from track 0 only when that length fits
     * maxChunkSize at the current rate. A longer range returns null yet still reports DONE. On a
     * runtime failure the partly filled buffer is returned with status ERROR and progress 0.
     */
    public synchronized AudioBuffer decodeRange(TimeRange range) {
        status = ProcessState.IN_PROCESS;
        progressValue = 0;
        AudioBuffer buffer = null;
        if (range.getLength() <= maxChunkSize(getSampleRate())) {
            buffer = new AudioBuffer(getSampleRate(), bitDepth, (int) range.getLength(), channels, 0);
            if (ready) {
                try {
                    file.readRange(0, range, buffer, 0);
                } catch (RuntimeException e) {
                    error = new IOException(e);
                    status = ProcessState.ERROR;
                    e.printStackTrace();
                    return buffer;
                }
            } else {
                buffer.clearRange(range);
                throw new NullPointerException();
            }
        }
        progressValue = 100;
        status = ProcessState.DONE;
        return buffer;
    }

    /**
     * Passes range to the container's writeRange only when its length is positive; an empty range
     * goes straight to DONE.
     */
    public void readRange(TimeRange range) {
        status = ProcessState.IN_PROCESS;
        progressValue = 0;

        if (range.getLength() > 0) {
            try {
                if (ready) {
                    file.writeRange(range);
                } else {
                    throw new NullPointerException();
                }
            } catch (RuntimeException e) {
                error = new IOException(e);
                status = ProcessState.ERROR;
                e.printStackTrace();
                return;
            }
        }

        progressValue = 100;
        status = ProcessState.DONE;
    }


    /**
     * A null container or one with no tracks is left untouched.
     */
    public void closeFile() {
        if (file != null && file.getTrackCount() > 0) {
            file.reset();
        }
    }

    public TrackContainer getWriter() {
        return file;
    }

    /**
     * The order matters: the old container is flushed, then a new one is created for fileName and
     * given its track, and the waveform is built last because its init reads length and rate
     * through the new container. On success status stays IN_PROCESS; an IOException is stored as
     * error with status ERROR.
     */
    public void reset(int channels, int bitDepth, int sampleRate, long length) {
        status = ProcessState.IN_PROCESS;
        ready = true;
        error = null;
        this.channels = channels;
        this.bitDepth = bitDepth;
        try {
            if (file != null) {
                file.reset();
                file.flush();
            }
            file = new TrackContainer(fileName);

            ready = true;
            file.addTrack(bitDepth, channels, sampleRate, length);
            if (sampleRate != 0 && length != 0) {
                saveMode = 2;
            } else {
                saveMode = 1;
            }

            waveform = new WaveformBuilder();
            waveform.init(this);

        } catch (IOException e) {
            error = e;
            status = ProcessState.ERROR;
            e.printStackTrace();
        }
    }


}
