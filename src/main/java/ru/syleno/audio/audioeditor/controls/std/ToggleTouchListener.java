/*
 * Touch handler for a LinearLayout that is a MyCheckBox (mode 0) or a MyRadioButton (any other
 * mode). A checkbox toggles on UP and passes its new state to its checked listener. A radio button
 * becomes checked on DOWN, unchecks every other MyRadioButton with the same parent, and then fires
 * its click. While the control is disabled, the indicator view is disabled and redrawn instead.
 * Every event is consumed.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final class ToggleTouchListener implements View.OnTouchListener {

	public final int mode;
	final LinearLayout view;

	public ToggleTouchListener(LinearLayout layout, int mode) {
		this.mode = mode;
		this.view = layout;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motion) {
		switch (mode) {
			case 0 : {
				final MyCheckBox checkBox = (MyCheckBox) view;
				if (checkBox.isEnabled()) {
					// The indicator's enabled flag is synced on every touch, because the indicator
					// picks its colours from isEnabled.
					MyCheckBox.getToggleView(checkBox).setEnabled(true);
					switch (motion.getAction()) {
						case MotionEvent.ACTION_DOWN : {
							MyCheckBox.getToggleView(checkBox).invalidate();
							break;
						}
						case MotionEvent.ACTION_UP : {
							// The toggle happens on any UP, even when the finger has moved off the
							// control since DOWN.
							checkBox.setChecked(!checkBox.isChecked());
							if (MyCheckBox.getCheckedListener(checkBox) != null) {
								// The listener receives null as its button argument, so it can
								// rely only on the boolean.
								MyCheckBox.getCheckedListener(checkBox).onCheckedChanged(null,
										checkBox.isChecked());
							}
							MyCheckBox.getToggleView(checkBox).invalidate();
							break;
						}
						case MotionEvent.ACTION_CANCEL : {
							MyCheckBox.getToggleView(checkBox).invalidate();
							break;
						}
					}
				} else {
					// A touch on a disabled control only refreshes the indicator in its disabled
					// look.
					MyCheckBox.getToggleView(checkBox).setEnabled(false);
					MyCheckBox.getToggleView(checkBox).invalidate();
				}
				// Returning true for DOWN as well is what lets the UP that toggles the box arrive.
				return (true);
			}
			default : {
				final MyRadioButton radio = (MyRadioButton) view;
				if (radio.isEnabled()) {
					MyRadioButton.getRadioView(radio).setEnabled(true);
					switch (motion.getAction()) {
						case MotionEvent.ACTION_DOWN : {
							// A radio is selected as soon as the finger goes down, and a later
							// CANCEL does not undo that.
							radio.setChecked(true);
							// Uncheck the other radio buttons in the same parent
							for (int i = 0; i < ((ViewGroup) radio.getParent()).getChildCount(); ++i) {
								View group = ((ViewGroup) radio.getParent()).getChildAt(i);
								if ((group instanceof MyRadioButton) && (group != radio)) {
									((MyRadioButton) group).setChecked(false);
								}
							}
							MyRadioButton.getRadioView(radio).invalidate();
							break;
						}
						case MotionEvent.ACTION_UP : {
							MyRadioButton.getRadioView(radio).invalidate();
							break;
						}
						case MotionEvent.ACTION_CANCEL : {
							MyRadioButton.getRadioView(radio).invalidate();
							break;
						}
					}
					// This runs only on DOWN, where the radio is checked, so one tap fires it once.
					if (motion.getAction() == MotionEvent.ACTION_DOWN) {
						radio.callOnClick();
					}
				} else {
					MyRadioButton.getRadioView(radio).setEnabled(false);
					MyRadioButton.getRadioView(radio).invalidate();
				}
				// Consuming every event means the click at DOWN is the only click this radio
				// produces from a tap.
				return (true);
			}
		}
	}
}
