/*
 * Periodically writes overall percent into the runner: finished big chunks count fully, and the
 * current one counts by the summed progress of its workers.
 */
package app.audio.effect;

import java.util.TimerTask;

/**
 * Progress bar timer runnable
 */
final class ProgressTimer extends TimerTask {

    private final ParallelEffectRunner owner;
    final int chunkNo;
    final long chunksQty;

    ProgressTimer(ParallelEffectRunner runner, int chunkNo, long chunksQty) {
        super();
        this.owner = runner;
        this.chunkNo = chunkNo;
        this.chunksQty = chunksQty;
    }

    @Override
    public void run() {
        int totalProgress = owner.workers.length * 100;
        int summaryProgress = 0;
        for (int i = 0; i < owner.workers.length; i++) {
            summaryProgress += owner.workers[i].getProgress();
        }

        // For example, 4 workers each at 50 on chunkNo 1 of 4 give (400*1+200)*100/(400*4) = 37.
        owner.progress = (int)((totalProgress* chunkNo + summaryProgress) * 100 / (totalProgress * chunksQty));
    }
}
