/*
 * A timer task that, on each run, copies the EffectWorker's current progress into the
 * SoundPlayer's progress field, which the player's getProgress then reports.
 */
package app.audio;

import app.audio.effect.EffectWorker;

import java.util.TimerTask;

final class ProgressPollTask extends TimerTask {
    final SoundPlayer owner;
    final EffectWorker progressSource;

    ProgressPollTask(SoundPlayer player, EffectWorker worker) {
        owner = player;
        progressSource = worker;
    }

    @Override
    public final void run() {
        int progress = progressSource.getProgress();
        SoundPlayer.setProgress(owner, progress);
    }
}
