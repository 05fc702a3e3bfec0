/*
 * Treats every visibility except GONE as visible; the Node form first evaluates the node's
 * visibility expression with the div view's expression resolver. get() returns a new ViewNode on
 * each call.
 */
package app.wiring;

import app.json.read.Node;
import app.json.read.Visibility;
import app.ref.DivView;

public final class ProviderUtil implements E1.c_2 {
    public static final boolean isVisible(Node node, DivView divView) {
        return ((Visibility) node.getDivData().getVisibility().evaluate(divView.getExpressionResolver())) != Visibility.GONE;
    }

    public static final boolean isVisible(Visibility visibility) {
        return visibility != Visibility.GONE;
    }

    public static ProviderUtil instance() {
        return EventMarker.INSTANCE;
    }

    @Override
    public Object get() {
        return new ViewNode();
    }
}
