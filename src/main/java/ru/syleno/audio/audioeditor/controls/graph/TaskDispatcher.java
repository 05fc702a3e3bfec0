/*
 * Runnable that the two timer tasks post to a Handler, so analyzer updates run on the handler's
 * thread. Kind 0 feeds the sink's channel peaks to the analyzer. Any other kind lowers every level
 * by BAR_DECAY_SPEED, never below zero, then invalidates the analyzer so it redraws.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import java.util.TimerTask;

final class TaskDispatcher implements Runnable{

    public final int kind;
    /**
     * Cast to AnalyzerPollTask or BarDecayTask according to kind, so kind must match the task's
     * class.
     */
    final TimerTask task;

    public TaskDispatcher(TimerTask task, int kind){
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                AnalyzerPollTask atask = (AnalyzerPollTask) task;
                atask.analyzer.updateLevels(atask.sink.getChannelPeaks());
                break;
            default:
                BarDecayTask btask = (BarDecayTask) task;
                for (int each = 0; each < SpectrumAnalyzer.getLevels(btask.analyzer).length; each++) {
                    int pos = SpectrumAnalyzer.getLevels(btask.analyzer)[each], diff = BAR_DECAY_SPEED;
                    // Writes back into the array from getLevels; level 5 becomes 2, and level 2
                    // becomes 0.
                    if (pos - diff < 0) {
                        pos = 0;
                    } else {
                        pos -= diff;
                    }
                    SpectrumAnalyzer.getLevels(btask.analyzer)[each] = pos;
                }
                btask.analyzer.invalidate();
                break;
        }
    }

    private static final int BAR_DECAY_SPEED = 3;
}
