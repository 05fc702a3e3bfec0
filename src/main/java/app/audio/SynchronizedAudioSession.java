/*
 * An AudioSession whose overridden read, split, range, close and reset operations each run while
 * holding the ConverterLoader class lock. So at most one of these runs at a time across all
 * instances, together with any other code that locks ConverterLoader.class. Each override only
 * wraps the same call on AudioSession.
 */
package app.audio;

import app.audio2.AudioBuffer;

import java.io.IOException;

final class SynchronizedAudioSession extends AudioSession {
    SynchronizedAudioSession(int channels, int bitDepth, int sampleRate, long length, String fileName) {
        super(channels, bitDepth, sampleRate, length, fileName);
    }

    @Override
    public final synchronized long readInto(AudioBuffer buffer, TimeRange range, long position) throws IOException {
        // readInto, readIntoAt and decodeRange also lock the session itself. Within this class
        // that instance lock is always taken before the class lock, so these three take the two
        // locks in the same order.
        synchronized (ConverterLoader.class) {
            return super.readInto(buffer, range, position);
        }
    }

    @Override
    public final synchronized void readIntoAt(AudioBuffer buffer, long position) throws IOException {
        synchronized (ConverterLoader.class) {
            super.readIntoAt(buffer, position);
        }
    }

    @Override
    public final AudioSession split(TimeRange range, String name) throws IOException {
        synchronized (ConverterLoader.class) {
            return super.split(range, name);
        }
    }

    @Override
    public final short[] getSamples(int channel, long position) {
        synchronized (ConverterLoader.class) {
            return super.getSamples(channel, position);
        }
    }

    @Override
    public final void checkRange(int index, long position) {
        synchronized (ConverterLoader.class) {
            super.checkRange(index, position);
        }
    }

    @Override
    public final void flushRange(long start, long end) {
        synchronized (ConverterLoader.class) {
            super.flushRange(start, end);
        }
    }

    @Override
    public final synchronized AudioBuffer decodeRange(TimeRange range) {
        synchronized (ConverterLoader.class) {
            return super.decodeRange(range);
        }
    }

    @Override
    public final void readRange(TimeRange range) {
        synchronized (ConverterLoader.class) {
            super.readRange(range);
        }
    }

    @Override
    public final void closeFile() {
        synchronized (ConverterLoader.class) {
            super.closeFile();
        }
    }

    @Override
    public final void reset(int channels, int bitDepth, int sampleRate, long length) {
        synchronized (ConverterLoader.class) {
            super.reset(channels, bitDepth, sampleRate, length);
        }
    }

    /**
     * Builds an empty session with zero channels, bit depth, rate and length, and no file name.
     */
    protected SynchronizedAudioSession() {
        super(0, 0, 0, 0L, null);
    }
}
