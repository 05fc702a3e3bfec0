/*
 * Timer task that watches a Binding's expiry. While the binding is active, a run after its expiry
 * time expires it and posts follow-up work to the UI thread through WorkspaceManager. Once the
 * binding is inactive, a run cancels the timer the binding holds, if there is one.
 */
package app.ui;

import app.audio.WorkspaceManager;

import java.util.Timer;
import java.util.TimerTask;

public final class ExpiryTimerTask extends TimerTask {
    public static final int STATE_IDLE = 0;

    final Binding owner;

    ExpiryTimerTask(Binding owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Binding dialog = owner;
        if(Binding.isActive(dialog)) {
            if (System.currentTimeMillis() > Binding.getExpiryTime(dialog)) {
                Binding.expire(dialog);
                WorkspaceManager.getInstance().runOnUiThread2(new androidx.activity.a_2(8, dialog));
            }
        } else {
            Timer timer = Binding.getTimer(dialog);
            if(timer != null)
                timer.cancel();
        }
    }
}
