/*
 * Makes a playlist item swipeable: scrolling drags its content view right, clamped between zero
 * and the item's dismissDistance. A fling that leaves it near that limit calls the item's action
 * listener, and the content then snaps back.
 */
package app.ui

import android.view.GestureDetector
import android.view.MotionEvent

class PlaylistItemGestureListener(private val owner: PlaylistItemView) : GestureDetector.OnGestureListener {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        owner.contentView.run {
            onTouchEvent(event)
            performClick()
        }
        return true
    }
    override fun onScroll(start: MotionEvent?, current: MotionEvent, dx: Float, dy: Float): Boolean {
        owner.contentView.apply {
            requestDisallowInterceptTouchEvent(true)
            start?.also {
                owner.run {
                    // Offset counts from the gesture start, so dragging left holds at 0 and
                    // dragging past the limit holds at dismissDistance.
                    contentView.x = (current.rawX - it.rawX).coerceIn(0F, dismissDistance)
                }
            }
        }
        return true
    }
    override fun onFling(start: MotionEvent?, current: MotionEvent, vx: Float, vy: Float): Boolean {
        // A fling that ends close to the full swipe distance triggers the item action
        val threshold = owner.run {
            // At density 2 the limit is 140px and the threshold 132px, so the action fires only
            // for x between them.
            dismissDistance - density * 4F
        }
        val x = owner.contentView.x
        if (x in threshold .. owner.dismissDistance) owner.run {
            getActionListener()?.onItemAction(this)
        }
        owner.contentView.x = 0F
        return true
    }
    override fun onLongPress(event: MotionEvent) {
    }
    override fun onDown(event: MotionEvent): Boolean {
        return true
    }
    override fun onShowPress(event: MotionEvent) {
    }
}
