/*
 * Runnable that sends one effect from a list through the owning analysis task's parallel runner.
 * It passes the effect's getDefaultParams2() result, the time range, the audio session and the
 * last-chunk flag.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.List;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio.effect.EffectWorker;
import app.audio.effect.ParallelEffectRunner;

final class ChunkWriteTask implements Runnable {
    final AnalysisTask owner;
    final boolean isLast;
    final List effects;
    final int index;
    final TimeRange range;
    final AudioSession session;

    ChunkWriteTask(AnalysisTask analysisTask, List list, int i, TimeRange timeRange, AudioSession audioSession, boolean isLast) {
        this.owner = analysisTask;
        this.effects = list;
        this.index = i;
        this.range = timeRange;
        this.session = audioSession;
        this.isLast = isLast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The runner is read from the owner when run() executes, not when the task is built.
        ParallelEffectRunner runner = AnalysisTask.getResult(this.owner);
        EffectWorker effectWorker = (EffectWorker) this.effects.get(this.index);
        runner.process(effectWorker, effectWorker.getDefaultParams2(), this.range, this.session, this.isLast);
    }
}
