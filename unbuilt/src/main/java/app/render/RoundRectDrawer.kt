/*
 * Draws rounded-rectangle items and backgrounds on a Canvas, filling first and then stroking on
 * top when a stroke is set. Both Paints are reused, so each call sets color and width before
 * drawing. Item sizes come from RoundRectItemSize, and the background shape comes from the host's
 * StrokedStyle.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.pkg.DivUtils
import shape.ItemStyleSource
import shape.RoundRectItemSize
import shape.StrokedStyle
import kotlin.math.ceil

class RoundRectDrawer(private val host: ItemStyleSource) : CanvasRenderer {

    private val fillPaint = Paint()
    private val strokePaint = Paint().apply { style = Paint.Style.STROKE }
    private val bounds = RectF()

    override fun drawSegment(canvas: Canvas, x: Float, y: Float, itemSize: DivUtils, color: Int, strokeWidth: Float, strokeColor: Int) {
        val roundRectItemSize = itemSize as RoundRectItemSize
        fillPaint.color = color
        // Each edge is centered on x or y and rounded up: x=10 and width 5 give left ceil(7.5)=8
        // and right ceil(12.5)=13.
        bounds.left = ceil((x - roundRectItemSize.width() / 2).toDouble()).toFloat()
        bounds.top = ceil((y - roundRectItemSize.height() / 2).toDouble()).toFloat()
        bounds.right = ceil((x + roundRectItemSize.width() / 2).toDouble()).toFloat()
        bounds.bottom = ceil((y + roundRectItemSize.height() / 2).toDouble()).toFloat()
        // A positive stroke insets the bounds by half its width so the edge-centered stroke stays
        // inside the item; width 2 turns 8..13 into 9..12.
        if (strokeWidth > 0) {
            val strokeHalfWith = strokeWidth / 2
            bounds.left += strokeHalfWith
            bounds.top += strokeHalfWith
            bounds.right -= strokeHalfWith
            bounds.bottom -= strokeHalfWith

        }
        canvas.drawRoundRect(
                bounds,
                roundRectItemSize.cornerRadius(),
                roundRectItemSize.cornerRadius(),
                fillPaint)
        // The stroke is skipped when either its color or its width is zero.
        if (strokeColor != 0 && strokeWidth != 0f) {
            strokePaint.color = strokeColor
            strokePaint.strokeWidth = strokeWidth
            canvas.drawRoundRect(
                    bounds,
                    roundRectItemSize.cornerRadius(),
                    roundRectItemSize.cornerRadius(),
                    strokePaint
                 )
        }
    }

    override fun drawBackground(canvas: Canvas, rect: RectF) {
        // The host style must be a StrokedStyle, or this cast throws.
        val strokedStyle = host.style() as StrokedStyle
        val cornerItemSize = strokedStyle.shape()
        fillPaint.color = host.style().fillColor()
        canvas.drawRoundRect(rect, cornerItemSize.cornerRadius(), cornerItemSize.cornerRadius(), fillPaint)
        if(strokedStyle.strokeColor() != 0 && strokedStyle.strokeWidth() != 0f){
            strokePaint.color = strokedStyle.strokeColor()
            strokePaint.strokeWidth = strokedStyle.strokeWidth()
            canvas.drawRoundRect(rect, cornerItemSize.cornerRadius(), cornerItemSize.cornerRadius(), strokePaint)
        }
    }

}
