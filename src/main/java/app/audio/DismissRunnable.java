/*
 * Kind 0 casts target to an AlertDialog and dismisses it. Any other kind reloads StorageVolumes
 * and then runs target as a Runnable when it is not null.
 */
package app.audio;

import androidx.appcompat.app.AlertDialog;

final class DismissRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DismissRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            default:

                StorageVolumes.reload();
                if (target != null) {
                    ((Runnable)target).run();
                }
                return;
            case 0:

                ((AlertDialog)target).dismiss();
        }
    }
}
