/*
 * Gives the label press feedback. On touch-down it paints the text in the pressed colour; on
 * release it restores white (-1) and fires a click; on cancel it only restores white. A disabled
 * control returns false and leaves the event unconsumed.
 */
package ru.syleno.audio.audioeditor.controls.std.dropdownlist;

import android.view.MotionEvent;
import android.view.View;

final class DropDownTouchListener implements View.OnTouchListener {
	final DropDownList owner;

	DropDownTouchListener(DropDownList list) {
		this.owner = list;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		if (!this.owner.isEnabled()) {
			return false;
		}
		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			DropDownList.textViewOf(this.owner).setTextColor(
					DropDownList.pressedTextColorOf(this.owner));
			// Consuming the down event is what lets the view receive the matching up event.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			DropDownList.textViewOf(this.owner).setTextColor(-1);
			// The click fires on any release, even one outside the label's bounds.
			DropDownList.textViewOf(this.owner).performClick();
			return true;
		}
		case MotionEvent.ACTION_CANCEL: {
			DropDownList.textViewOf(this.owner).setTextColor(-1);
			return false;
		}
		default:
			return true;
		}
	}
}
