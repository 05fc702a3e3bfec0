/*
 * Kind 0 only touches the manager through getClass, which throws NullPointerException if it is
 * null. Any other kind runs the manager's pending actions and then finishes the activity from
 * WorkspaceManager.getContext.
 */
package app.audio;

import android.app.Activity;

final class FinishRunnable implements Runnable {
    final WorkspaceManager context;
    public final int kind;

    public FinishRunnable(WorkspaceManager context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        int i = this.kind;
        WorkspaceManager context = this.context;

        switch (i) {
            case 0:
                context.getClass();
                return;

            default:
                context.runPendingActions();
                ((Activity) WorkspaceManager.getContext()).finish();
                return;
        }
    }
}
