/*
 * Adapts a ScrollableRecycler to scroll-target calls: it smooth-scrolls to a position, reports the
 * offset along direction, and reports the item count from its layout manager.
 */
package scrolling

import app.audio3.AudioDecoder
import widgets.ScrollableRecycler

internal class ScrollTarget(
  private val recyclerView: ScrollableRecycler,
  private val direction: Int,
  val kind: Int
) : AudioDecoder() {

  override fun smoothScrollTo(where: Int) {
    when (kind) {
      // Kind 0 scrolls with its own slower smooth scroller.
      0 -> {
        // Positions outside 0 until itemCount are ignored. With no layout manager the count is 0,
        // so every request is dropped.
        if (where in 0 until itemCount()) {
          val smoothScroller = SlowSmoothScroller(recyclerView.context)
          smoothScroller.targetPosition = where
          recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
        }
      }
      else -> {
        if (where in 0 until itemCount()) {
          recyclerView.smoothScrollToPosition(where)
        }
      }
    }
  }

  override fun computeOffset() = when (kind) {
    0 -> computeOffset(recyclerView, direction)
    else -> computeOffset(recyclerView, direction)
  }

  override fun itemCount() = when (kind) {
    0 -> recyclerView.layoutManager?.itemCount ?: 0
    else -> recyclerView.layoutManager?.itemCount ?: 0
  }
}
