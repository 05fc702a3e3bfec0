/*
 * Draws a horizontal range picker with two draggable handles that select a start and an end value
 * between a minimum and a maximum, keeping them at least one step apart. Setters clamp each value
 * against the other value and against the bounds, then invalidate so onDraw maps the values to
 * pixels. A touch picks a handle on ACTION_DOWN; later positions are turned back into values and
 * pushed to the listener's time callback after each move or release. Handle bitmaps live in the
 * companion object, so the first instance loads them and all later instances share them.
 */
package ru.syleno.audio.audioeditor.controls.std

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ru.syleno.audio.audioeditor.R
import timecode.TimeCode
import app.pkg.DivUtils

open class SectionSelector(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

	private val fillPaint: Paint
	private val rangePaint: Paint
	private val density: Float
	/**
	 * Handle and track sizes are dp values times density; for example, 28 dp at density 2 gives 56
	 * px.
	 */
	private val handleWidth: Float
	private val trackHeight: Float
	private var minValue: Long = 0
	private var maxValue: Long = 20
	private var startValue: Long = 0
	private var endValue: Long = 20
	/**
	 * Holds -1 when no handle is held, 0 for the start handle and 1 for the end handle; drawHandle
	 * and onTouchEvent both read it.
	 */
	private var pressedHandle: Int
	/**
	 * drawHandle reuses these rects on every frame to place each icon, so drawing allocates no new
	 * rects.
	 */
	private val startRect: RectF
	private val endRect: RectF
	/**
	 * Minimum gap between the start and end values; it is also the smallest span that setMaxValue
	 * allows.
	 */
	private var step = 1u
	private var listener: TimeSectionHolder? = null

	init {
		density = resources.displayMetrics.density

		fillPaint = Paint().apply {
			isAntiAlias = true
			color = DivUtils.getColorCompat(resources, R.color.button_normal)
			style = Paint.Style.FILL
		}
		val activationColor = DivUtils.getColorCompat(resources, R.color.button_pressed)
		rangePaint = Paint().apply {
			isAntiAlias = false
			style = Paint.Style.FILL
			color = activationColor
			alpha = 150
		}

		val rectSize = 28f

		handleWidth = rectSize * density
		trackHeight = 25f * density

		// Each array holds, in order, the enabled bitmap, the enabled-and-pressed bitmap and a
		// stateless bitmap that drawHandle picks when the view is disabled.
		if (startHandleBitmaps == null)
			startHandleBitmaps =
					arrayOf(
							DivUtils.loadDrawableBitmap(
									resources,
									R.drawable.procedure_description_start_marker,
									handleWidth.roundToInt(), trackHeight.roundToInt(),
									null,
									intArrayOf(android.R.attr.state_enabled)
							),
							DivUtils.loadDrawableBitmap(
									resources,
									R.drawable.procedure_description_start_marker,
									handleWidth.roundToInt(), trackHeight.roundToInt(),
									null,
									intArrayOf(
											android.R.attr.state_enabled,
											android.R.attr.state_pressed
									)
							),
							DivUtils.drawableToBitmap(
									resources,
									R.drawable.procedure_description_start_marker,
									handleWidth.roundToInt(), trackHeight.roundToInt(),
									null
							)
					)
		if (endHandleBitmaps == null)
			endHandleBitmaps =
					arrayOf(
							DivUtils.loadDrawableBitmap(
									resources,
									R.drawable.procedure_description_end_marker,
									handleWidth.roundToInt(), trackHeight.roundToInt(),
									null,
									intArrayOf(android.R.attr.state_enabled)
							),
							DivUtils.loadDrawableBitmap(
									resources,
									R.drawable.procedure_description_end_marker,
									handleWidth.roundToInt(), trackHeight.roundToInt(),
									null,
									intArrayOf(
											android.R.attr.state_enabled,
											android.R.attr.state_pressed
									)
							),
							DivUtils.drawableToBitmap(
									resources,
									R.drawable.procedure_description_end_marker,
									handleWidth.roundToInt(), trackHeight.roundToInt(),
									null
							)
					)
		if (startHandleIcon == null)
			startHandleIcon = DivUtils.drawableToBitmap(
					resources,
					R.drawable.ic_backward_play,
					trackHeight.toInt(),
					trackHeight.toInt(),
					Color.BLACK
			)
		if (endHandleIcon == null)
			endHandleIcon = DivUtils.drawableToBitmap(
					resources,
					R.drawable.ic_forward_play,
					trackHeight.toInt(),
					trackHeight.toInt(),
					Color.BLACK
			)
		pressedHandle = -1
		startRect = RectF()
		endRect = RectF()
	}

	private fun drawHandle(canvas: Canvas, position: Float, isStartHandle: Boolean) {
		val bitmaps = if (isStartHandle) startHandleBitmaps else endHandleBitmaps
		val bmp = if (isEnabled) {
			if (isStartHandle) {
				if (pressedHandle == 0)
					bitmaps!![1]
				else
					bitmaps!![0]
			} else {
				if (pressedHandle == 1)
					bitmaps!![1]
				else
					bitmaps!![0]
			}
		} else {
			bitmaps!![2]
		}
		// The start handle sits to the left of its position and the end handle to the right of it,
		// so neither handle covers the selected range between them.
		val x = if (isStartHandle) position - handleWidth else position
		canvas.drawBitmap(bmp, x, 0f, null)

		val iconBitmap = if (isStartHandle) startHandleIcon else endHandleIcon
		val iconRect = if (isStartHandle) startRect else endRect
		iconRect.set(
				x, 0f, x + handleWidth, height.toFloat() - 0
		)
		// The icon is scaled into the handle's rect, which spans the full view height.
		canvas.drawBitmap(iconBitmap!!, null, iconRect, null)
	}

	/**
	 * Width left for values after one handle width is reserved at each side; a 400 px view with 56
	 * px handles leaves 288 px.
	 */
	private val trackWidth: Float
		get() = width.toFloat() - 2f * handleWidth - 2.toFloat() * 0

	// The start handle is drawn left of its position, the end handle right of it
	private fun positionToValue(x: Float, isStartHandle: Boolean) =
			if (isStartHandle) {
				(
						(
								(handleWidth / 2f + x - handleWidth - 0) * (maxValue - minValue) / trackWidth + minValue
						).roundToLong()
					).coerceIn(
						minValue,
						maxValue
				)
			} else {
				(
						(
								(x - handleWidth / 2f - handleWidth - 0) * (maxValue - minValue) / trackWidth + minValue
						).roundToLong()
					).coerceIn(
						minValue,
						maxValue
				)
			}

	fun getEndValue() = endValue
	fun getStartValue() = startValue


	/**
	 * Keeps the end value in [startValue + step, maxValue]; if start + step already exceeds the
	 * maximum, the end falls back to maxValue. With start 5, step 1 and max 20, a value of 3
	 * becomes 6 and 25 becomes 20.
	 */
	fun setEndValue(value: Long) {
		endValue = if (startValue + step.toLong() <= maxValue) {
			value.coerceIn(
					startValue + step.toLong(), maxValue
			)
		} else {
			maxValue;
		}
		invalidate()
	}

	fun setStep(step: UInt) {
		this.step = step
		// The start value is clamped first against the old end value, and then the end value
		// against the new start value, so both respect the new gap where the range allows it.
		setStartValue(startValue)
		setEndValue(endValue)
	}

	fun setMaxValue(maxValue: Long) {
		// A maximum below minValue + step is raised to that sum, so the range spans at least one
		// step.
		this.maxValue = if (maxValue < minValue + step.toLong()) (minValue + step.toLong()) else maxValue
		setStartValue(startValue)
		setEndValue(endValue)
	}

	fun updateMinValue() {
		// The minimum becomes 0 unless maxValue - step is negative; max 20 with step 1 gives 0,
		// while max 20 with step 30 gives -10.
		val newMin = maxValue - step.toLong()
		minValue = if (newMin >= 0) 0 else newMin
		setStartValue(startValue)
		setEndValue(endValue)
	}

	fun setListener(listener: TimeSectionHolder?) {
		this.listener = listener
	}

	fun setStartValue(value: Long) {
		// Mirrors setEndValue: the start value stays in [minValue, endValue - step], or falls back
		// to minValue when that interval is empty.
		startValue = if (endValue - step.toLong() >= minValue) {
			value.coerceIn(
					minValue, endValue - step.toLong()
			)
		} else {
			minValue;
		}
		invalidate()
	}

	final override fun onDraw(canvas: Canvas) {
		// An alpha of 40 dims the background while the view is disabled; the range and the handles
		// are then not drawn at all.
		fillPaint.alpha = if (isEnabled) 255 else 40
		val w = width.toFloat() - 0
		val h = height.toFloat() - 0
		canvas.drawRoundRect(0f, 0f, w, h, 5f * density, 5f * density, fillPaint)

		if (!isEnabled)
			return

		// Values map linearly onto the track, which starts after the left handle width; with min
		// 0, max 20, start 5 and a 288 px track, x1 = 56 + 288 * 5 / 20 = 128.
		val x1 = 0 + handleWidth + trackWidth * (startValue - minValue).toFloat() / (maxValue - minValue).toFloat()
		val x2 = 0 + handleWidth + trackWidth * (endValue - minValue).toFloat() / (maxValue - minValue).toFloat()

		canvas.drawRect(x1, 0f, x2, height.toFloat() - 0, rangePaint)
		drawHandle(canvas, x1, true)
		drawHandle(canvas, x2, false)
	}

	final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Height is fixed to the track height whatever the spec asks for, and width takes the spec
		// size as given.
		val desiredHeight = (2 * 0 + trackHeight).toInt()
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight)
	}

	final override fun onTouchEvent(event: MotionEvent?): Boolean {
		if (!isEnabled)
			return false
		return if (event != null) {
			if (event.actionMasked == MotionEvent.ACTION_DOWN) {
				isPressed = true
				val x = event.x
				// The hit areas repeat the drawing geometry: the start handle spans start..start +
				// handleWidth, which equals x1 - handleWidth..x1, and the end handle spans x2..x2
				// + handleWidth.
				val scale = trackWidth / (maxValue - minValue)
				val start = (startValue - minValue) * scale + 0
				val startRect = (start)..(start + handleWidth)
				val end = (endValue - minValue) * scale
				val endRect = (handleWidth + 0 + end)..(handleWidth * 2 + 0 + end)
				// The end handle is tested first, so it wins wherever the two hit areas overlap.
				pressedHandle = when {
					endRect.contains(x) -> 1
					startRect.contains(x) -> 0
					else -> -1
				}
				invalidate()
				// ACTION_DOWN is consumed even when no handle is hit, so the move and up events
				// keep arriving at this view.
				true
			} else if (event.actionMasked == MotionEvent.ACTION_MOVE ||
					event.actionMasked == MotionEvent.ACTION_UP
			) {
				when (pressedHandle) {
					// positionToValue reads the touch as the handle's centre; a touch at x 100,
					// with 56 px handles and a 288 px track, gives (28 + 100 - 56) * 20 / 288 = 5
					// for a 0..20 range, and the setter then enforces the step gap.
					0 -> setStartValue(positionToValue(event.x, true))
					1 -> setEndValue(positionToValue(event.x, false))
				}

				listener?.apply {
					val startValue = startValue
					val endValue = endValue
					// Both values are divided by 10 before they are wrapped in TimeCode for the
					// time callback.
					selector.getTimeListener()?.setPositions(
							TimeCode(startValue.toLong() / 10),
							TimeCode(endValue.toLong() / 10)
					)
				}

				invalidate()
				// The pressed state is cleared only on release, after the final position has been
				// applied and reported.
				if (event.actionMasked == MotionEvent.ACTION_UP) {
					pressedHandle = -1
					isPressed = false
				}
				true
			} else if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
				isPressed = false
				pressedHandle = -1
				invalidate()
				// Cancel drops the held handle without reporting a position.
				return false
			} else super.onTouchEvent(event)
		} else {
			super.onTouchEvent(event)
		}
	}

	companion object {
		private var startHandleIcon: Bitmap? = null
		private var endHandleIcon: Bitmap? = null
		private var startHandleBitmaps: Array<Bitmap>? = null
		private var endHandleBitmaps: Array<Bitmap>? = null
	}
}
