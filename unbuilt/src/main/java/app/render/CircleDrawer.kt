/*
 * Draws circular items and a circular background on a Canvas, reusing one fill Paint whose color
 * is reset on each call.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.pkg.DivUtils
import shape.CircleItemSize
import shape.ItemStyleSource

class CircleDrawer(private val host: ItemStyleSource) : CanvasRenderer {

    private val fillPaint = Paint()
    private val bounds = RectF()

    override fun drawSegment(canvas: Canvas, x: Float, y: Float, itemSize: DivUtils, color: Int, strokeWidth: Float, strokeColor: Int) {
        val circleItemSize = itemSize as CircleItemSize
        fillPaint.color = color
        // The bounds form a square centered on x and y, and the circle is drawn with diameter() as
        // its radius; x=10 and diameter() 4 give left 6, right 14, center 10.
        bounds.left = x - circleItemSize.diameter()
        bounds.top = y - circleItemSize.diameter()
        bounds.right = x + circleItemSize.diameter()
        bounds.bottom = y + circleItemSize.diameter()
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleItemSize.diameter(), fillPaint)
    }

    override fun drawBackground(canvas: Canvas, rect: RectF) {
        fillPaint.color = host.style().fillColor()
        // The background circle fits the rect's width and is centered in the rect.
        canvas.drawCircle(rect.centerX(), rect.centerY(), (rect.width() / 2).toFloat(), fillPaint)
    }

}
