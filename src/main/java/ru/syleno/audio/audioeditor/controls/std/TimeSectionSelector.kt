/*
 * Extends the range selector with a position callback that can be set and read, and at
 * construction resets the minimum and registers a TimeSectionHolder wrapping this view as its
 * listener.
 */
package ru.syleno.audio.audioeditor.controls.std

import android.content.Context
import android.util.AttributeSet
import app.obneza.PositionCallback
import timecode.TimeCode

class TimeSectionSelector(context: Context, attrs: AttributeSet?) : SectionSelector(context, attrs) {

	init {
		updateMinValue()
		TimeCode(1000L)
		setListener(TimeSectionHolder(this))
	}

	private var timeListener: PositionCallback? = null
	fun getTimeListener(): PositionCallback? {
		return timeListener
	}

	fun setTimeListener(timeListener: PositionCallback?) {
		this.timeListener = timeListener
	}
}
