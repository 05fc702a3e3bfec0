/*
 * Stores interleaved PCM audio in a heap ByteBuffer, with sample (frame, channel) at byte (frame ×
 * channels + channel) × bitDepth/8, and reads and writes it at 16 or 32 bits. init fixes the
 * capacity, while the limit marks the bytes that hold samples, so sample counts, extraction and
 * getBytes all work from the limit. writeBytes moves the position and commitWrite rewinds it; the
 * single-sample methods use absolute indexes and leave the position alone. reset drops the buffer,
 * so init or reinit must run before the next access.
 */
package app.audio2;

import app.audio.TimeRange;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class AudioBuffer {
    private ByteBuffer buffer;
    /**
     * Only 16 and 32 are handled; other depths read as 0 and ignore writes.
     */
    private int bitDepth;
    private int channels;
    private int sampleRate;

    public AudioBuffer(int channels, int bitDepth, int sampleCount, int sampleRate, int reserved) {
        init(channels, bitDepth, sampleCount, sampleRate);
    }

    public AudioBuffer(int channels, int bitDepth, int sampleCount, int sampleRate) {
        init(channels, bitDepth, sampleCount, sampleRate);
    }

    static int bitDepthOf(AudioBuffer audioBuffer) {
        return audioBuffer.bitDepth;
    }

    public synchronized void reset() {
        ByteBuffer byteBuffer = this.buffer;
        if (byteBuffer != null) {
            ((Buffer) byteBuffer).clear();
        }
        // The fields return to 44100, 16 bits and 2 channels, but with no buffer.
        this.buffer = null;
        this.sampleRate = 44100;
        this.bitDepth = 16;
        this.channels = 2;
    }

    /**
     * offset is a frame in target, and the bytes are cut to end at target's limit. Example with a
     * 16-bit stereo target and limit 400: offset 90 starts at byte 360, so 80 bytes shrink to 40.
     */
    public synchronized void copySegmentTo(int offset, TimeRange timeRange, AudioBuffer target) {
        byte[] bytes = extractBytes(timeRange);
        if ((offset * target.channels * (target.bitDepth / 8)) + bytes.length > target.buffer.limit()) {
            bytes = Arrays.copyOfRange(bytes, 0, target.buffer.limit() - ((offset * target.channels) * (target.bitDepth / 8)));
        }
        target.writeBytes(offset, bytes);
    }

    /**
     * Ends a run of writeBytes calls: the position goes back to the first byte; the limit keeps
     * the bytes written.
     */
    public synchronized void commitWrite() {
        ((Buffer) this.buffer).position(0);
    }

    public int getBitDepth() {
        return this.bitDepth;
    }

    /**
     * At full limit the backing array itself is returned, so later writes show through it;
     * otherwise only the valid bytes are copied.
     */
    public synchronized byte[] getBytes() {
        if (this.buffer.limit() == this.buffer.capacity()) {
            return this.buffer.array();
        }
        return Arrays.copyOfRange(this.buffer.array(), 0, this.buffer.limit());
    }

    public synchronized byte[] extractBytes(TimeRange timeRange) {
        // Null stands for every frame, 0 to getSampleCount() - 1.
        if (timeRange == null) {
            timeRange = new TimeRange(0L, getSampleCount() - 1);
        }
        // A range past the limit is cut to end at the last whole frame. Example with 16-bit stereo
        // and limit 400: from frame 90 only 40 bytes remain, so a longer range ends at frame 99.
        if (timeRange.getLength() * (this.bitDepth / 8) * this.channels > this.buffer.limit() - ((timeRange.getStart() * (this.bitDepth / 8)) * this.channels)) {
            timeRange.setEnd(this.buffer.limit() / this.channels / (this.bitDepth / 8) - 1);
        }
        byte[] bytes = new byte[(int) ((timeRange.getLength() * (this.bitDepth / 8)) * this.channels)];
        ((Buffer) this.buffer).position(((int) timeRange.getStart()) * (this.bitDepth / 8) * this.channels);
        // Reads from the position set above and leaves the position past the copied bytes.
        this.buffer.get(bytes);
        return bytes;
    }

    public int getChannels() {
        return this.channels;
    }

    /**
     * 16-bit samples move to the top 16 bits so both depths share one scale; the index is frame ×
     * channels + channel.
     */
    public int[] getInterleavedInts() {
        int sampleCount = getSampleCount();
        if (0 + sampleCount <= getSampleCount()) {
            int[] channelMap = new int[this.channels];
            for (int channel = 0; channel < this.channels; channel++) {
                channelMap[channel] = channel;
            }
            int[] result = new int[sampleCount * channelMap.length];
            for (int frame = 0; frame < sampleCount; frame++) {
                for (int channel = 0; channel < channelMap.length; channel++) {
                    int sample = getSample(channelMap[channel], frame);
                    if (this.bitDepth == 16) {
                        sample <<= 16;
                    }
                    result[(channelMap.length * frame) + channel] = sample;
                }
            }
            return result;
        }
        return null;
    }

    public int getSampleCount() {
        // Example: limit 400 at 16 bits and 2 channels gives 100 frames.
        return (this.buffer.limit() / (this.bitDepth / 8)) / this.channels;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    /**
     * channelMap picks and orders the source channels, null meaning all channels in order; 32-bit
     * samples keep only their top 16 bits.
     */
    public short[] getInterleavedShorts(int[] channelMap) {
        int sampleCount = getSampleCount();
        if (0 + sampleCount <= getSampleCount()) {
            if (channelMap == null) {
                channelMap = new int[this.channels];
                for (int channel = 0; channel < this.channels; channel++) {
                    channelMap[channel] = channel;
                }
            }
            short[] result = new short[channelMap.length * sampleCount];
            for (int frame = 0; frame < sampleCount; frame++) {
                for (int channel = 0; channel < channelMap.length; channel++) {
                    int sample = getSample(channelMap[channel], frame);
                    if (this.bitDepth == 32) {
                        sample >>= 16;
                    }
                    result[((frame + 0) * channelMap.length) + channel] = (short) sample;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Absolute reads leave the position alone; an index past the limit throws, and the catch turns
     * that into 0.
     */
    public int getSample(int channel, int frame) {
        try {
            int depth = this.bitDepth;
            return depth != 16 ? depth != 32 ? 0 : this.buffer.getInt(((frame * this.channels) + channel) * 4) : this.buffer.getShort(((frame * this.channels) + channel) * 2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * sampleCount must not be negative: the capacity clamps it to zero, but limit() rejects a
     * negative value. The new buffer is zero-filled.
     */
    public synchronized void init(int channels, int bitDepth, int sampleCount, int sampleRate) {
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
        this.channels = channels;
        this.buffer = ByteBuffer.allocate((sampleCount > 0 ? sampleCount : 0) * (bitDepth / 8) * channels);
        ((Buffer) this.buffer).limit(sampleCount * (bitDepth / 8) * channels);
    }

    public synchronized void reinit(int channels, int bitDepth, int sampleCount, int sampleRate) {
        init(channels, bitDepth, sampleCount, sampleRate);
    }

    /**
     * Frames outside 0..getSampleCount()-1 are ignored. 16-bit values clamp, so 40000 becomes
     * 32767; 32-bit ones are stored shifted left 16, the scale getInterleavedInts gives 16-bit
     * data.
     */
    public void setSample(int channel, int frame, int value) {
        if (frame >= getSampleCount() || frame < 0) {
            return;
        }
        int depth = this.bitDepth;
        if (depth != 16) {
            if (depth == 32) {
                this.buffer.putInt(((frame * this.channels) + channel) * 4, value << 16);
                return;
            }
            return;
        }
        if (value > 32767) {
            value = 32767;
        }
        if (value < -32768) {
            value = -32768;
        }
        this.buffer.putShort(((frame * this.channels) + channel) * 2, (short) value);
    }

    /**
     * Unlike setSample, 32-bit values are stored unshifted, clamped to the int range.
     */
    public void setSampleLong(int channel, int frame, long value) {
        if (frame >= getSampleCount() || frame < 0) {
            return;
        }
        int depth = this.bitDepth;
        if (depth != 16) {
            if (depth == 32) {
                if (value > Integer.MAX_VALUE) {
                    value = Integer.MAX_VALUE;
                }
                if (value < Integer.MIN_VALUE) {
                    value = Integer.MIN_VALUE;
                }
                this.buffer.putInt(((frame * this.channels) + channel) * 4, (int) value);
                return;
            }
            return;
        }
        if (value > 32767) {
            value = 32767;
        }
        if (value < -32768) {
            value = -32768;
        }
        this.buffer.putShort(((frame * this.channels) + channel) * 2, (short) value);
    }

    public synchronized void clearRange(TimeRange timeRange) {
        reset();
        // always fails: reset() has just released the buffer
        throw null;
    }

    /**
     * offset counts frames; the write stops at capacity and the limit grows to cover it. Example
     * with capacity 400 and 16-bit stereo: offset 90 is byte 360, so 80 bytes write only 40 and
     * the limit becomes 400. The position ends past the data, so call commitWrite when done.
     */
    public synchronized void writeBytes(int offset, byte[] bytes) {
        int length = bytes.length;
        ((Buffer) this.buffer).position(offset * this.channels * (this.bitDepth / 8));
        if (this.buffer.position() + length >= this.buffer.capacity()) {
            length = this.buffer.capacity() - this.buffer.position();
        }
        if (this.buffer.position() + length >= this.buffer.limit()) {
            ((Buffer) this.buffer).limit(this.buffer.position() + length);
        }
        this.buffer.put(bytes, 0, length);
    }

    public String toString() {
        return Integer.toString(getSampleCount()) + " samples, " + Integer.toString(this.bitDepth) + "-bits (" + Integer.toString(this.channels) + " channels)";
    }
}
