package app.ref;

import android.view.ViewTreeObserver;

/**
 * Passes every global layout pass to TaskActionHandler.handle with the stored target, for as long
 * as it stays registered.
 */
public final class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TaskActionHandler target;

    public GlobalLayoutForwarder(TaskActionHandler target) {
        this.target = target;
    }

    /**
     * Callback method to be invoked when the global layout state or the visibility of views within
     * the view tree changes
     */
    @Override
    public final void onGlobalLayout() {
        TaskActionHandler.handle(this.target);
    }
}
