/*
 * Carries out a PlayPanel's work, chosen by mode. Mode 0, used as the session's completion
 * callback, posts an ActionRunnable to the UI thread. Mode 1 opens the panel's URI, or failing
 * that its file path, at the selected stream and the start of the playback range. Any other mode
 * plays through the session's playlist call with 4096 as its last argument. Modes 1 and 2 run on
 * the thread startPlayback creates.
 */
package app.obneza;

import app.audio.WorkspaceManager;

import java.io.IOException;

final class PlaybackTask implements Runnable {
   public final int mode;
   final PlayPanel owner;

   public PlaybackTask(PlayPanel owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   public final void run() {
      int mode = this.mode;
      PlayPanel panel = this.owner;
      switch (mode) {
         case 0: {
            WorkspaceManager player = PlayPanel.getPlayer(panel);
            ActionRunnable action = new ActionRunnable(1, this);
            player.getClass();
            WorkspaceManager.runOnUiThread2(action);
            return;
         }
         case 1:
            try {
               if (PlayPanel.getFileUri(panel) != null) {
                  PlayPanel.getPlayer(panel).getSessionController().openUri(PlayPanel.getFileUri(panel), PlayPanel.getTrackInfo(panel).streamIndex, PlayPanel.getPlaybackRange(panel).getStart(), -1L, PlayPanel.getStrings(panel));
               } else if (PlayPanel.getFilePath(panel) != null) {
                  PlayPanel.getPlayer(panel).getSessionController().openFile(PlayPanel.getFilePath(panel), PlayPanel.getTrackInfo(panel).streamIndex, PlayPanel.getPlaybackRange(panel));
               }
               return;
            } catch (IOException e) {
               // run cannot throw checked exceptions, so an open failure ends the playback thread
               // with a RuntimeException.
               throw new RuntimeException(e);
            }
         default:
            PlayPanel.getPlayer(panel).getSessionController().playPlaylist(null, PlayPanel.getPlaybackRange(panel), 4096);
            return;
      }
   }
}
