package app.audio;

import android.app.Activity;

final class FinishRunnable implements Runnable {
    final AppContext context;
    public final int kind;

    public FinishRunnable(AppContext context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        int i = this.kind;
        AppContext context = this.context;

        switch (i) {
            case 0:
                context.getClass();
                return;

            default:
                context.runPendingActions();
                ((Activity) AppContext.getContext()).finish();
                return;
        }
    }
}
