/*
 * Streams the first channel buffer of a SoundPlayer to its output in fixed-size chunks, using two
 * short arrays as double buffers. run fills one chunk, puts it in the player's sample slot and
 * starts a PlaybackTask thread that writes that slot out. Each loop pass then fills the idle
 * array, waits for the writer, swaps the slot and starts a new writer. The player's position moves
 * on by one chunk per pass, and the position, sample slot and play state on the player are shared
 * by both threads.
 */
package app.audio;

import app.audio2.AudioBuffer;

final class BufferPump implements Runnable {

   final AudioBuffer[] channels;
   final int bufferSize;
   /**
    * Set to 0 by the only constructor, so the loop count in run is the sample count divided by the
    * chunk size.
    */
   final int offset;
   final float gain;
   final SoundPlayer player;


   BufferPump(SoundPlayer player, int bufferSize, AudioBuffer[] channels, float gain) {
      this.player = player;
      this.bufferSize = bufferSize;
      this.channels = channels;
      this.gain = gain;
      this.offset = 0;
   }

   @Override
   public final void run() {
      AudioBuffer[] channels = this.channels;
      int channelCount = channels[0].getChannels();
      int frames = this.bufferSize;
      // Each array holds one chunk of interleaved samples, channels times frames; 2 channels and
      // 8192 frames give 16384 shorts.
      short[] front = new short[channelCount * frames];
      short[] back = new short[channels[0].getChannels() * frames];
      PlaybackTask writer = new PlaybackTask(0, this);
      Thread writerThread = new Thread(writer);
      AudioBuffer firstChannel = channels[0];
      int size = this.bufferSize;
      SoundPlayer player = this.player;
      // The first chunk is filled before the writer starts, so the writer has data on its first
      // run.
      SoundPlayer.writeSamples(player, firstChannel, front, size, (int)SoundPlayer.positionOf(player), this.gain);
      long position = SoundPlayer.positionOf(player);
      long step = (long)frames;
      SoundPlayer.setPosition(player, position + step);
      if(SoundPlayer.positionOf(player) >= channels[0].getSampleCount()) {
         SoundPlayer.resetPlayState(player);
         if(SoundPlayer.completionCallbackOf(player) != null) {
            SoundPlayer.completionCallbackOf(player).run();
         }
      }

      SoundPlayer.setSamples(player, front);
      writerThread.start();

      // double buffering: fill the idle buffer while the writer thread plays the other one
      for(int index = 0; index < (channels[0].getSampleCount() - this.offset) / frames; ++index) {
         int currentPosition = (int)SoundPlayer.positionOf(player);
         if(front == SoundPlayer.samplesOf(player)) {
            SoundPlayer.writeSamples(this.player, channels[0], back, this.bufferSize, currentPosition, this.gain);

            try {
               // Waiting here keeps the writes in order and frees the array the writer just
               // played, which the next pass refills.
               writerThread.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            SoundPlayer.setSamples(player, back);
            // A Java Thread cannot be started twice, so each chunk gets a new Thread around the
            // same PlaybackTask.
            writerThread = new Thread(writer);
            writerThread.start();
         } else if(back == SoundPlayer.samplesOf(player)) {
            SoundPlayer.writeSamples(this.player, channels[0], front, this.bufferSize, currentPosition, this.gain);

            try {
               writerThread.join();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            SoundPlayer.setSamples(player, front);
            writerThread = new Thread(writer);
            writerThread.start();
         }

         SoundPlayer.setPosition(player, SoundPlayer.positionOf(player) + step);
         if(SoundPlayer.positionOf(player) >= channels[0].getSampleCount()) {
            SoundPlayer.resetPlayState(player);
            if(SoundPlayer.completionCallbackOf(player) != null) {
               SoundPlayer.completionCallbackOf(player).run();
            }
         }

         // The loop ends early once the player's play state becomes 1 or 2.
         if(SoundPlayer.playStateOf(player) == 2 || SoundPlayer.playStateOf(player) == 1) {
            break;
         }
      }

   }
}
