/*
 * Runs one encode of a whole AudioSession through an AudioEncoder and reports progress and state
 * for polling. encode opens the encoder and decodes the session in fixed blocks, passing each to
 * putMemoryBlock. This continues until the range ends, stop() is called, or the encoder leaves
 * READY. It then releases the encoder and sets the final state. Any exception ends in ERROR, and
 * the exception is kept for getError.
 */
package app.audio.settings;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.parcel.Pair;
import processing.Converter;
import processing.ProcessState;

import android.net.Uri;

import java.util.Map;

public final class EncodingTask implements Converter
{
    private Exception error;
    private int progress;
    private ProcessState state = ProcessState.NOT_STARTED;

    @Override
    public final Exception getError() {
        return this.error;
    }

    @Override
    public final ProcessState getState() {
        return this.state;
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    @Override
    public final void stop() {
        this.state = ProcessState.STOPPED;
    }

    public final void reset() {
        this.state = ProcessState.NOT_STARTED;
    }

    /**
     * Returns the Pair from the Uri form of startEncodingProcess. It returns null when writing to
     * a path or when an exception occurs.
     */
    public final Pair encode(Uri uri, String str, AudioSession audioSession, AudioEncoder audioEncoder, Map<?, ?> map) {
        Pair pair = null;
        this.state = ProcessState.IN_PROCESS;
        this.progress = 0;
        TimeRange timeRange = new TimeRange(0L, audioSession.getLength() - 1L);
        long position = timeRange.getStart();
        // Size of each block handed to the encoder
        long blockSize = 8192L;
        try {
            if (uri != null) {
                pair = audioEncoder.startEncodingProcess(uri, str, audioSession.getChannels(), audioSession.getBitDepth(), audioSession.getSampleRate(), map);
            } else {
                audioEncoder.startEncodingProcess(str, audioSession.getChannels(), audioSession.getBitDepth(), audioSession.getSampleRate(), map);
            }
            while (this.state == ProcessState.IN_PROCESS
                    && audioEncoder.getEncoderState() == EncoderState.READY
                    && position < timeRange.getEnd()) {
                // Block bounds are inclusive, so the last block is trimmed to the session end.
                // With an end of 19999, the block starting at 16384 becomes 16384 to 19999.
                TimeRange block = new TimeRange(position, position + blockSize - 1L);
                if (block.getEnd() > timeRange.getEnd()) {
                    block.setEnd(timeRange.getEnd());
                }
                audioEncoder.putMemoryBlock(audioSession.decodeRange(block));
                // Progress counts the block just handed over. For a range whose getLength is
                // 20000, the first block gives 8192 times 0.005, which truncates to 40.
                this.progress = (int) ((((double) (position + blockSize - timeRange.getStart())) * (100.0d / ((double) timeRange.getLength()))));
                position += blockSize;
            }
            audioEncoder.releaseEncoder();
            this.progress = 100;
            // An encoder that failed to open or write its file ends the task in error.
            this.state = audioEncoder.getEncoderState() == EncoderState.ERROR ? ProcessState.ERROR : ProcessState.DONE;
        } catch (Exception e) {
            this.error = e;
            this.state = ProcessState.ERROR;
        }
        return pair;
    }
}
