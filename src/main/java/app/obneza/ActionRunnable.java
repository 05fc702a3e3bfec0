/*
 * Runs one of three small UI actions chosen by tag, so one Runnable type can be posted to the UI
 * thread by the panel's background tasks. Tag 0 hides a View, tag 1 reads the callback of a
 * PlaybackTask's panel, and any other tag expects a RefreshTask whose target is a PlayPanel.
 */
package app.obneza;

import app.audio.LocalizedModule;
import android.view.View;

public final class ActionRunnable implements Runnable {
   public final int tag;
   final Object target;

   public ActionRunnable(int i, Object o) {
      this.tag = i;
      this.target = o;
   }

   public final void run() {
      int i = this.tag;
      Object target = this.target;
      switch (i) {
         case 0:
            ((android.view.View)target).setVisibility(View.GONE);
            return;
         case 1:
            PlaybackTask task = (PlaybackTask)target;
            if (PlayPanel.getCallback(task.owner) != null) {
               PlayPanel.getCallback(task.owner).getClass();
            }
            return;
         default:
            RefreshTask refreshTask = (RefreshTask)target;
            int state = PlayPanel.getPlayer((PlayPanel)refreshTask.target).getSessionController().getPlayState();
            LocalizedModule module = refreshTask.target;
            // Play state 3 keeps the panel running and only redraws it; any other state stops
            // playback and returns the play/pause button to its reset look.
            if (state == 3) {
               PlayPanel.refreshView((PlayPanel)module);
            } else {
               ((PlayPanel)module).stopPlayback();
               PlayPanel.getPlayPauseButton((PlayPanel)module).reset();
            }

      }
   }
}
