/*
 * Listens for edge drags on a SwipeViewPager only to flag them. It sets dragInProgress when a left
 * or right edge drag starts, and it never captures a child view.
 */
package app.pager;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

final class DragCallback extends ViewDragHelper.Callback {
    final SwipeViewPager owner;

    DragCallback(SwipeViewPager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onEdgeDragStarted(final int edgeFlags, final int pointerId) {
        super.onEdgeDragStarted(edgeFlags, pointerId);
        final boolean canCaptureEdge = (edgeFlags & ViewDragHelper.EDGE_RIGHT) != 0 || (edgeFlags & ViewDragHelper.EDGE_LEFT) != 0;
        owner.dragInProgress = canCaptureEdge;
    }

    @Override
    public final boolean tryCaptureView(final View view, final int pointerId) {
        // Returning false keeps the helper from moving any child, so only the flag has effect.
        return false;
    }
}
