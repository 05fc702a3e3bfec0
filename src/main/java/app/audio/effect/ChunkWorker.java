/*
 * Runs one slice of a big chunk on its own thread; the runner fills workers and chunks before
 * starting one per index.
 */
package app.audio.effect;

import app.audio2.AudioBuffer;

import java.util.Map;

/**
 * Chunk processing runnable
 */
final class ChunkWorker implements Runnable {
    private final ParallelEffectRunner owner;
    final int channel;
    final AudioBuffer[] chunks;
    final Map sharedParams;

    ChunkWorker(ParallelEffectRunner runner, int channel, AudioBuffer[] chunks, Map sharedParams) {
        this.owner = runner;
        this.channel = channel;
        this.chunks = chunks;
        this.sharedParams = sharedParams;
    }

    @Override
    public void run() {
        // No time range is passed; one index picks both the worker and its decoded slice.
        owner.workers[channel].apply(sharedParams, null, chunks[channel]);
    }
}
