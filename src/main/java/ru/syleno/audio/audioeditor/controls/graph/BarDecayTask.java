/*
 * Timer task that, on each tick, posts a kind 1 TaskDispatcher to the handler, which lowers every
 * analyzer bar on the handler's thread and invalidates the analyzer.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import android.os.Handler;

import java.util.TimerTask;

final class BarDecayTask extends TimerTask {

    final SpectrumAnalyzer analyzer;
    final Handler handler;


    BarDecayTask(SpectrumAnalyzer analyzer, Handler handler){
        super();
        this.analyzer = analyzer;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Runnable command = new TaskDispatcher(this, 1);
        handler.post(command);
    }

}
