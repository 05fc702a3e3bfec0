/*
 * Depending on the constructor, handles back keys and focus for a View or holds a simple value.
 * The untyped fields are cast on use: focus and key methods need a View owner and a StateChecker
 * callback, asMap needs a map owner, and the value methods need a numeric owner and a numeric
 * fallback.
 */
package ui.actions

import android.view.KeyEvent
import android.view.View
import androidx.collection.ArrayMap
import app.ref.StateChecker
import kotlin.reflect.KProperty

class ViewFocusController {

    private var ownerView: Any? = null
    private var callback: Any? = null

    constructor(ownerView: View) {
        this.ownerView = ownerView
    }

    constructor(value: Int) {
        this.ownerView = value
        // fallback used when a non-positive value is set
        this.callback = 1
    }

    constructor(patch: ArrayMap<*, *>, view: ArrayMap<*, *>) {
        this.ownerView = patch
        this.callback = view
    }

    private fun requestFocusIfNeeded() {
        // With no callback set, or without window focus, focus is left alone.
        callback as StateChecker? ?: return
        if (!(ownerView as View).hasWindowFocus()) {
            return
        }
        (ownerView as View).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            // A shown view takes focus, while a hidden view holding focus hands it to the root,
            // searching upward.
            if (isShown) {
                requestFocus()
            } else if (hasFocus()) {
                rootView?.requestFocus(View.FOCUS_UP)
            }
        }
    }

    fun asMap(): Map<*, *> = ownerView as Map<*, *>

    fun getValue(property: KProperty<*>): Number = ownerView as Number

    fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        callback as StateChecker? ?: return false
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        // The first back press starts tracking and is consumed; repeats and other keys fall
        // through.
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            (ownerView as View).keyDispatcherState?.startTracking(event, this)
            return true
        }
        if (event.action != KeyEvent.ACTION_UP) {
            return false
        }
        (ownerView as View).keyDispatcherState?.handleUpEvent(event)
        // A tracked, uncanceled release is consumed only if the callback is enabled.
        if (event.isTracking && !event.isCanceled) {
            val callback  = (callback as StateChecker?)
            return callback!!.isEnabled()
        }
        return false
    }

    fun refreshFocus() {
        requestFocusIfNeeded()
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if(hasFocus){
            requestFocusIfNeeded()
        }
    }

    fun setCallback(stateChecker: StateChecker?) {
        this.callback = stateChecker
        requestFocusIfNeeded()
    }

    fun setValue(property: KProperty<*>, value: Int) {
        // Non-positive values fall back to the callback number, which is 1 from the Int
        // constructor, so setValue(p, -3) stores 1.
        this.ownerView = if(value > 0) value else ((callback as Number).toInt())
    }

}
