/*
 * Runs an effect over a whole buffer, then completes the player's progress and plays the result.
 * The listener is applied to the full range with the given settings, the timer is cancelled and
 * progress is set to 100. Playback starts only when the player was not stopped in the meantime.
 */
package app.audio;

import app.audio.effect.EffectWorker;
import app.audio2.AudioBuffer;
import processing.ProcessState;

import java.util.Map;
import java.util.Timer;

final class FinishTask implements Runnable {

   final AudioBuffer channel;
   final int bufferSize;
   final float gain;
   final SoundPlayer player;
   final EffectWorker listener;
   final Map map;
   final Timer timer;


   FinishTask(SoundPlayer player, EffectWorker listener, AudioBuffer channel, Map map, Timer timer) {
      this.player = player;
      this.listener = listener;
      this.channel = channel;
      this.map = map;
      this.timer = timer;
      this.gain = 1.0F;
      this.bufferSize = 8192;
   }

   @Override
   public final void run() {
      AudioBuffer buffer = this.channel;
      TimeRange range = new TimeRange(0L, buffer.getSampleCount());
      Map settings = this.map;
      this.listener.apply(settings, range, buffer);
      this.timer.cancel();
      SoundPlayer player = this.player;
      SoundPlayer.setProgress(player, 100);
      // markDone runs on both paths; only the playback call depends on the state.
      if(SoundPlayer.stateOf(player) == ProcessState.STOPPED) {
         SoundPlayer.markDone(player);
         return;
      }

      SoundPlayer.markDone(player);
      player.playBuffer(buffer, this.gain, this.bufferSize);
   }
}
