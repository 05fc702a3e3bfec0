/*
 * Timer task that, on each tick, posts a kind 0 TaskDispatcher to the handler, so the analyzer
 * reads the sink's channel peaks on the handler's thread, not the Timer thread.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.SoundPlayer;

import android.os.Handler;

import java.util.TimerTask;

final class AnalyzerPollTask extends TimerTask {

    final SpectrumAnalyzer analyzer;
    final Handler handler;
    final SoundPlayer sink;

    AnalyzerPollTask(SpectrumAnalyzer analyzer, Handler handler, SoundPlayer sink){
        super();
        this.analyzer = analyzer;
        this.handler = handler;
        this.sink = sink;
    }

    @Override
    public final void run() {
        Runnable command = new TaskDispatcher(this, 0);
        handler.post(command);
    }

}
