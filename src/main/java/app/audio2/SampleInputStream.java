/*
 * Streams frames of an AudioBuffer as whole sample arrays rather than bytes. readSamples returns
 * up to length frames per call, interleaved in channelMap order, and advances a frame position.
 * available, skip and reset all work in frames; the mark stays at the start frame, so reset always
 * rewinds there. close drops the source, after which available reports 0.
 */
package app.audio2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class SampleInputStream extends InputStream {
    /**
     * The source channel for each output slot; null at construction means every channel in order.
     */
    private int[] channelMap;
    /**
     * Caps how many frames one readSamples call returns; it is not reduced as frames are read.
     */
    private int length;
    private int mark;
    private int position;
    private AudioBuffer source;

    public SampleInputStream(AudioBuffer source, int[] channelMap, int start, int length) {
        this.position = start;
        this.mark = start;
        this.length = length;
        this.channelMap = channelMap;
        if (channelMap == null) {
            this.channelMap = new int[source.getChannels()];
            for (int channel = 0; channel < source.getChannels(); channel++) {
                this.channelMap[channel] = channel;
            }
        }
        this.source = source;
    }

    /**
     * Returns short[] for 16-bit sources and int[] for 32-bit ones, or null when no frames remain
     * or the depth is neither. Example: with length 1024 and 300 frames left, 300 frames are read
     * and the position moves to the end.
     */
    public Object readSamples() {
        int count = Math.min(this.length, available());
        if (count <= 0) {
            return null;
        }
        int bitDepth = AudioBuffer.bitDepthOf(this.source);
        if (bitDepth != 16) {
            if (bitDepth == 32) {
                IntBuffer samples = IntBuffer.allocate(this.channelMap.length * count);
                for (int frame = this.position; frame < this.position + count; frame++) {
                    int channel = 0;
                    while (true) {
                        int[] map = this.channelMap;
                        if (channel >= map.length) {
                            break;
                        }
                        samples.put(this.source.getSample(map[channel], frame));
                        channel++;
                    }
                }
                Object result = samples.array();
                this.position += count;
                return result;
            }
            return null;
        }
        ShortBuffer samples = ShortBuffer.allocate(this.channelMap.length * count);
        for (int frame = this.position; frame < this.position + count; frame++) {
            int channel = 0;
            while (true) {
                int[] map = this.channelMap;
                if (channel >= map.length) {
                    break;
                }
                samples.put((short) this.source.getSample(map[channel], frame));
                channel++;
            }
        }
        Object result = samples.array();
        this.position += count;
        return result;
    }

    @Override
    public int available() {
        AudioBuffer audioBuffer = this.source;
        if (audioBuffer == null || this.position >= audioBuffer.getSampleCount()) {
            return 0;
        }
        return this.source.getSampleCount() - this.position;
    }

    @Override
    public void close() throws IOException {
        this.source = null;
        super.close();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Single-byte reads do not touch the samples; this returns 0 every time.
     */
    @Override
    public int read() {
        return 0;
    }

    @Override
    public synchronized void reset() {
        this.position = this.mark;
    }

    @Override
    public long skip(long count) {
        // Moves position by up to count frames, stopping at the end, and returns the number skipped.
        long skipped = Math.min(count, available());
        this.position = (int) (this.position + skipped);
        return skipped;
    }
}
