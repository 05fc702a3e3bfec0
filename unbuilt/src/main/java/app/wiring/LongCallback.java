/*
 * Callback that keeps the ViewTarget it was built with as its target; onValue expects a Long and
 * does nothing with a null one, and onError receives a Failure.
 */
package app.wiring;

import app.failure.Failure;
import app.scheduling.Callback;
import app.views.Target;
import app.views.ViewTarget;

public final class LongCallback implements Callback {
    final Target target;

    LongCallback(ViewTarget viewTarget) {
        this.target = viewTarget;
    }

    @Override
    public final void onValue(Object value) {
        // Any value that is not a Long makes this cast throw ClassCastException.
        Long longValue = (Long) value;
        if (longValue != null) {
            longValue.longValue();
            longValue.longValue();
            this.target.getClass();
        }
    }

    @Override
    public final void onError(Failure failure) {
        ((ViewTarget) this.target).getClass();
    }
}
