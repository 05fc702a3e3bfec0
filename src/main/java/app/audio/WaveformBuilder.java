/*
 * Builds a min/max peak table for an AudioSession: each 280-sample step of each channel becomes a
 * pair stored at index step*2 of a 16-bit AudioBuffer, min first and then max. init must run first
 * to bind the session and size the table. buildPeaks then decodes the session in chunks through
 * decodeRange and fills the table, and samplesAt and averageSamples read pairs back.
 */
package app.audio;

import app.audio2.AudioBuffer;
import processing.Converter;
import processing.ProcessState;

public final class WaveformBuilder implements Converter {
    /**
     * Session length at the last sizing; buildPeaks compares it to decide whether to resize the
     * table.
     */
    private long lastLength = 0;
    private AudioBuffer buffer;
    private AudioSession source;
    private ProcessState state = ProcessState.NOT_STARTED;
    /**
     * Samples per peak pair, set to 280 by init.
     */
    private int pixelStep;
    /**
     * Holds the session's getSampleRate value from the last sizing, for the same resize check.
     */
    private int channels = 0;
    private int progress;
    /**
     * init sets 1. Only mode 1 builds or reads peaks; samplesAt throws for 2 and 3 and treats
     * other values as length 0.
     */
    private int mode;

    public void init(AudioSession source) {
        this.source = source;
        pixelStep = 280;
        mode = 1;
        // Two entries per started step, ceil(length/280)*2: length 1000 gives (1000+279)/280 = 4
        // steps and 8 entries.
        int desiredSize = (int) (((source.getLength() + pixelStep - 1) / pixelStep) * 2);
        buffer = new AudioBuffer(source.getSampleRate(), 16, desiredSize, 0, 0);
        lastLength = source.getLength();
        channels = source.getSampleRate();
    }


    /**
     * Resizes the table if the length or rate value changed, then walks the session in chunks and
     * reduces each to min/max pairs per channel. It acts only in mode 1 with a bound session;
     * otherwise state stays IN_PROCESS.
     */
    public void buildPeaks() {
        state = ProcessState.IN_PROCESS;
        progress = 0;
        switch (mode - 1) {
            case 0:
                if (source == null) {
                    break;
                }
                if (source.getLength() != lastLength || source.getSampleRate() != channels) {
                    buffer.init(
                            source.getSampleRate(),
                            source.getBitDepth(),
                            (int) (((source.getLength() + pixelStep - 1) / pixelStep) * 2),
                            0);
                }
                lastLength = source.getLength();
                channels = source.getSampleRate();

                final int offset = 10;
                // Chunk size is channels*10*3, so 2 channels give 60 samples, and the chunk count
                // is length/60 + 1.
                int desiredSize2 = (source.getChannels() * offset * 3);
                int numberOfBits = (int) (source.getLength() / desiredSize2 + 1);
                for(int i = 0; i < numberOfBits; i++) {
                    int bitSize = desiredSize2;
                    if (i == numberOfBits - 1) {
                        // The last chunk takes what remains: length 130 with 60-sample chunks
                        // gives 3 chunks, the last of 130 - 120 = 10 samples.
                        bitSize = (int) (source.getLength() - i*desiredSize2);
                    }
                    AudioBuffer segment = source.decodeRange(new TimeRange(i*desiredSize2, i*desiredSize2 + bitSize - 1));
                    // decodeRange returns null when a chunk exceeds maxChunkSize, and such a chunk
                    // leaves its pairs unchanged.
                    if (segment != null) {
                        int tmpValue1, tmpValue2;
                        int rightCh = segment.getChannels();

                        for (int k = 0; k < rightCh; k++) {
                            // Index of this chunk's first pair: chunk 10 of 60 samples starts at
                            // 600, 600/280 = 2, so the index is 4.
                            int k2 = i*desiredSize2 / pixelStep * 2;
                            for(int j = i*desiredSize2; j < i*desiredSize2+segment.getSampleCount(); j+=pixelStep) {
                                tmpValue1 = 0;
                                tmpValue2 = 0;
                                // Reads every 10th sample of the step instead of all of them.
                                for (int l = 0; l < pixelStep; l+=offset) {
                                    int value = segment.getSample(k, j - i*desiredSize2+ l);
                                    // Both extremes start at 0, so the stored max is never below 0
                                    // and the min never above 0.
                                    if (value > tmpValue1) {
                                        tmpValue1 = value;
                                    }
                                    if (value < tmpValue2) {
                                        tmpValue2 = value;
                                    }
                                }
                                // 32-bit values are shifted down 16 bits, keeping the sign, to fit
                                // the 16-bit table.
                                if (segment.getBitDepth() == 32) {
                                    tmpValue1 = tmpValue1 >> 16;
                                    tmpValue2 = tmpValue2 >> 16;
                                }
                                // Min first and max second, the order samplesAt reads them back.
                                buffer.setSampleLong(k, k2, tmpValue2);
                                k2++;

                                buffer.setSampleLong(k, k2, tmpValue1);
                                k2++;
                            }
                            // Sample count modulo 280, so 300 gives 20 trailing samples that form
                            // one extra pair.
                            int remainder = segment.getSampleCount() - segment.getSampleCount() / pixelStep * pixelStep;

                            if (remainder > 0) {
                                int mpv1 = segment.getSampleCount()-remainder;
                                tmpValue1 = 0;
                                tmpValue2 = 0;
                                for (int l = 0; l < remainder; l+=offset) {
                                    int value = segment.getSample(k, mpv1 + l);
                                    if (value > tmpValue1) {
                                        tmpValue1 = value;
                                    }
                                    if (value < tmpValue2) {
                                        tmpValue2 = value;
                                    }
                                }
                                if (segment.getBitDepth() == 32) {
                                    tmpValue1 = tmpValue1 >> 16;
                                    tmpValue2 = tmpValue2 >> 16;
                                }
                                buffer.setSampleLong(k, k2, tmpValue2);
                                k2++;

                                buffer.setSampleLong(k, k2, tmpValue1);
                                k2++;
                            }
                        }
                    }

                    progress = i * 100 / numberOfBits;
                }
                progress = 100;
                state = ProcessState.DONE;
                break;
        }
    }

    @Override
    public ProcessState getState() {
        return state;
    }

    /**
     * Averages the pairs across channels by summing each value divided by the channel count:
     * maxima of 100 and 51 on two channels give 50 + 25 = 75, since each term truncates. Channels
     * past the session length add nothing, and with no channels the result is {0, 0}. Progress
     * ends at 0, not 100.
     */
    public short[] averageSamples(long position) {
        state = ProcessState.IN_PROCESS;
        progress = 0;
        short[] result = new short[2];

        for (int i = 0; i < buffer.getChannels(); i++) {
            short[] ch = samplesAt(i, position);
            if (ch != null) {
                result[0] += ch[0] / buffer.getChannels();
                result[1] += ch[1] / buffer.getChannels();
            }
        }

        state = ProcessState.DONE;
        progress = 0;
        return result;
    }

    /**
     * Reads the pair for the step holding time: time 1000 gives step 3 and entries 6 and 7.
     * Returns null at or beyond the session length.
     */
    public short[] samplesAt(int channel, long time) {
        long limit;
        switch(mode - 1) {
            case 0:
                limit = source.getLength();
                break;
            case 1:
                throw new NullPointerException();
            case 2:
                throw new NullPointerException();
            default: limit = 0;break;
        }
        if (time >= limit) {
            return null;
        }

        short[] samples = new short[2];
        samples[0] = (short) buffer.getSample(channel, (int)((time/pixelStep)*2));
        samples[1] = (short) buffer.getSample(channel, (int)((time/pixelStep)*2) + 1);
        return samples;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public Exception getError() {
        return null;
    }

    /**
     * Only marks STOPPED; buildPeaks does not check it and sets DONE when it finishes.
     */
    @Override
    public void stop() {
        state = ProcessState.STOPPED;
    }
}
