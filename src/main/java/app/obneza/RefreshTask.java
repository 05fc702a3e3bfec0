/*
 * A timer task that posts UI work for its target on each run. A non-zero tag treats the target as
 * a PlayPanel and posts an ActionRunnable that redraws or stops it; tag 0 treats it as an
 * ObneZaDialog and posts a PlaybackTickTask. The target's type must match the tag or the cast
 * throws.
 */
package app.obneza;

import app.audio.LocalizedModule;
import app.audio.WorkspaceManager;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
   public static final int KIND_DEFAULT = 0;
   public final int tag;
   final LocalizedModule target;

   public RefreshTask(LocalizedModule target, int tag) {
      this.tag = tag;
      this.target = target;
   }

   public final void run() {
      int tag = this.tag;
      LocalizedModule target = this.target;
      WorkspaceManager manager;
      if (tag != 0) {
         manager = PlayPanel.getPlayer((PlayPanel)target);
         ActionRunnable action = new ActionRunnable(2, this);
         manager.getClass();
         WorkspaceManager.runOnUiThread2(action);
      } else {
         ObneZaDialog dialog = (ObneZaDialog)target;
         manager = dialog.getApp();
         PlaybackTickTask tickTask = new PlaybackTickTask(dialog, 2);
         manager.getClass();
         WorkspaceManager.runOnUiThread2(tickTask);
      }

   }
}
