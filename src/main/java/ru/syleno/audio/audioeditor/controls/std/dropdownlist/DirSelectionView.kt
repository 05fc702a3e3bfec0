/*
 * Shows the chosen directory's name beside a folder button, on a rounded background. Tapping the
 * name, the button or the row itself asks the launcher to open a tree picker and passes it the
 * pickerRequested flag. The picked result goes through onDirectoryPicked, which shows the first
 * URI's name and forwards that URI to the selection listener. Enabling or disabling the row also
 * enables or disables both children.
 */
package ru.syleno.audio.audioeditor.controls.std.dropdownlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import app.audio.WorkspaceManager

import ru.syleno.audio.audioeditor.R
import ru.syleno.audio.audioeditor.controls.std.Button
import ru.syleno.audio.audioeditor.controls.workspaces.UriConsumer
import app.pkg.DivUtils

class DirSelectionView(context: Context?, attrs: AttributeSet?)
	: LinearLayout(context, attrs) {

	private var launcher: WorkspaceManager? = null

	/**
	 * Sets the flag that every later launchOpenTree call receives; nothing here clears it.
	 */
	fun markPickerRequested() {
		pickerRequested = true
	}

	fun setLauncher(l: WorkspaceManager?) {
		launcher = l
	}

	private var selectedUri: Uri? = null
	private var pickerRequested = false
	private val density: Float = resources.displayMetrics.density
	private val buttonSize = Math.round(26f * density)
	private val nameView: TextView
	private val browseButton: Button
	private var selectionListener: UriConsumer? = null
	private val pressedTextColor = DivUtils.getColorCompat(resources, R.color.button_pressed)
	private val backgroundPaint: Paint

	init {

		nameView = TextView(getContext())
		browseButton = Button(getContext())

		browseButton.apply {
			setLabel(null)
			setIconResource(R.drawable.ic_open_dir)
		}

		orientation = HORIZONTAL
		// LinearLayout skips onDraw by default, so this call is what lets the rounded background
		// be painted.
		setWillNotDraw(false)
		// A width of 0 with weight 1 lets the name take whatever width the fixed-size button
		// leaves.
		addView(nameView, 0, LayoutParams.WRAP_CONTENT)
		addView(browseButton, buttonSize, buttonSize)

		(nameView.layoutParams as LayoutParams).also {
			it.weight = 1f
			it.leftMargin = 0 + Math.round(4f * density)
			it.gravity = Gravity.CENTER_VERTICAL
		}
		browseButton.requestLayout()
		// All three click handlers make the same launcher call; while no launcher is set, the
		// clicks do nothing.
		browseButton.setOnClickListener {
			launcher?.launchOpenTree(
					{ uris -> onDirectoryPicked(this, uris) },
					this.pickerRequested
			)
		}

		nameView.isClickable = true
		nameView.isSingleLine = true
		nameView.textSize = 18f
		nameView.setTextColor(Color.WHITE)
		nameView.setOnClickListener {

			launcher?.launchOpenTree(
					{ uris -> onDirectoryPicked(this, uris) },
					this.pickerRequested
			)
		}

		this.isClickable = true

		// Recolours the name while it is held and turns the release into a click; returning true
		// on ACTION_DOWN keeps the later events coming. When the view is disabled, returning false
		// leaves the event to the text view's own handling.
		nameView.setOnTouchListener { _, event: MotionEvent ->
			if (isEnabled) {
				if (event.actionMasked == MotionEvent.ACTION_DOWN) {
					nameView.setTextColor(pressedTextColor)
					true
				} else if (event.actionMasked == MotionEvent.ACTION_UP) {
					nameView.setTextColor(Color.WHITE)
					nameView.performClick()
					true
				} else if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
					nameView.setTextColor(Color.WHITE)
					false
				} else {
					true
				}
			} else {
				false
			}
		}
		this.setOnClickListener {
			launcher?.launchOpenTree({ uris -> onDirectoryPicked(this, uris) }, pickerRequested)
		}

		backgroundPaint = Paint().apply {
			color = DivUtils.getColorCompat(resources, R.color.button_normal)
			isAntiAlias = true
			style = Paint.Style.FILL
		}

	}

	fun getSelectedUri(): Uri? {
		return selectedUri
	}

	fun setSelectedUri(uri: Uri?) {
		selectedUri = uri
		// A null URI clears the stored selection but leaves the previous name on screen; a tree
		// with no name shows an empty name.
		uri?.let {
			nameView.text = DocumentFile.fromTreeUri(context, it)?.name ?: ""
		}
	}

	fun setSelectionListener(listener: UriConsumer?) {
		selectionListener = listener
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		browseButton.isEnabled = enabled
		nameView.isEnabled = enabled

		// The name drops to 60% opacity while disabled; the background alpha is switched
		// separately in onDraw.
		nameView.alpha = if (enabled) 1f else 0.6f

		invalidate()
	}

	override fun onDraw(canvas: Canvas) {
		if (isEnabled)
			backgroundPaint.alpha = 255
		else
			backgroundPaint.alpha = 40
		canvas.drawRoundRect(
				0f, 0f, width.toFloat() - 0, height.toFloat() - 0,
				5f * density, 5f * density, backgroundPaint
		)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Height is fixed to the button size of 26 dp, and width is taken from the spec size.
		val desiredHeight = (buttonSize + 2 * 0)
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight)
	}

	companion object {
		const val DEFAULT_MODE = 0

		/**
		 * Expects at least one URI and uses only the first, updating the shown name before
		 * notifying the listener.
		 */
		fun onDirectoryPicked(view: DirSelectionView, list: Array<Uri>) {
			view.setSelectedUri(list[0])
			view.selectionListener?.accept(list[0])
		}
	}
}
