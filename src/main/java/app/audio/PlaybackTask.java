/*
 * Runs one of three background jobs chosen by mode, and each job casts payload to the type that
 * mode needs. Mode 0 writes the player's current sample array to its AudioTrack and records
 * per-channel peaks. Mode 1 deletes temporary files, and any other mode refreshes the current
 * workspace.
 */
package app.audio;

import app.audio2.AudioBuffer;

final class PlaybackTask implements Runnable {

   public final int mode;
   final Object payload;


   public PlaybackTask(int mode, Object payload) {
      this.mode = mode;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         BufferPump pump = (BufferPump)this.payload;
         short[] samples = SoundPlayer.samplesOf(pump.player);
         SoundPlayer player = pump.player;
         // only write while the track is neither stopped nor uninitialized
         if(SoundPlayer.audioTrackOf(player).getPlayState() != 1 && SoundPlayer.audioTrackOf(player).getState() != 0) {
            AudioBuffer[] channels = pump.channels;
            int channel = 0;
            int channelCount = channels[0].getChannels();
            int[] peaks = new int[channelCount];
            int peakIndex = 0;

            // Samples are interleaved, so peakIndex cycles through the channels. Peaks start at 0,
            // so only positive samples raise them.
            for(int index = 0; index < samples.length; ++index) {
               short sample = samples[index];
               if(sample > peaks[peakIndex]) {
                  peaks[peakIndex] = sample;
               }

               ++peakIndex;
               if(peakIndex >= channelCount) {
                  peakIndex = 0;
               }
            }

            try {
               SoundPlayer.audioTrackOf(((BufferPump)this.payload).player).write(samples, 0, samples.length);
            } catch (IllegalStateException e) {
               e.printStackTrace();
            }

            for(; channel < channelCount; ++channel) {
               // Peaks become percentages of full scale by integer division: 16384 × 100 / 32767
               // gives 50. They are updated even when the write threw.
               SoundPlayer.channelPeaksOf(player)[channel] = peaks[channel] * 100 / 32767;
            }
         }

         return;
      case 1:
         TempFileManager tempFiles = (TempFileManager)this.payload;
         tempFiles.deleteCreatedFiles();
         return;

      default:
         TaskCallback callback = (TaskCallback)this.payload;
         callback.context.refreshCurrentWorkspace();
      }

   }
}
