/*
 * Timer task that reports combined progress over a list of effects. Finished effects and the
 * runner's current progress each count as equal shares. For example, 4 effects, index 2 and runner
 * at 60 give 200/4 + 60/4 = 65.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.List;
import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final AnalysisTask owner;
    final int index;
    final List effects;

    ProgressTimerTask(AnalysisTask analysisTask, int i, List list) {
        super();
        this.owner = analysisTask;
        this.index = i;
        this.effects = list;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        AnalysisTask analysisTask = this.owner;
        AnalysisTask.setProgress(analysisTask, ((this.index * 100) / this.effects.size()) + (AnalysisTask.getResult(analysisTask).getProgress() / this.effects.size()));
    }
}
