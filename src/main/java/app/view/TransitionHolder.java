/*
 * An immutable holder that ties a Transition to its target view and to lists of entering and
 * exiting views. The lists are stored as passed, not copied, so later changes by the caller show
 * through the getters.
 */
package app.view;

import android.view.View;

import android.transition.Transition;

import java.util.ArrayList;
import java.util.List;

final class TransitionHolder {
    private final Transition transition;
    private final View target;
    private final List enterViews;
    private final List exitViews;

    public TransitionHolder(Transition transition, View target, ArrayList enterViews, ArrayList exitViews) {
        this.transition = transition;
        this.target = target;
        this.enterViews = enterViews;
        this.exitViews = exitViews;
    }

    public final List getEnterViews() {
        return enterViews;
    }

    public final List getExitViews() {
        return exitViews;
    }

    public final View getTarget() {
        return target;
    }

    public final Transition getTransition() {
        return transition;
    }
}
