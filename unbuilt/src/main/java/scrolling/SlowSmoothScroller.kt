/*
 * Smooth scroller that takes 50/densityDpi milliseconds per pixel (0.3125 ms at 160 dpi) and
 * aligns the target item with the start edge on both axes.
 */
package scrolling

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class SlowSmoothScroller(
  context: Context
) : LinearSmoothScroller(context) {

  private val millisecondsPerInch = 50f

  override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) =
    millisecondsPerInch / displayMetrics.densityDpi

  override fun getVerticalSnapPreference() = SNAP_TO_START
  override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
