/*
 * Opens or closes a dropdown popup below a MenuButton. Before each toggle it resizes the popup:
 * the height is the list's unconstrained height plus 6 dp, capped at 66% of the screen height, and
 * the width matches the button.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.view.View;
import android.widget.PopupWindow;

final class MenuDropdownClickListener
		implements
			View.OnClickListener {

	final MenuButton button;
	final PopupWindow popup;

	MenuDropdownClickListener(MenuButton button, PopupWindow popup) {
		this.button = button;
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		float displayDensity = button.getResources().getDisplayMetrics().density;
		// Passing 0 for both specs measures with UNSPECIFIED, which yields the list's natural
		// content height.
		MenuButton.getList(button).measure(0, 0);
		int measuredHeight = 
		Math.round((float) (6) * displayDensity) + MenuButton.getList(button).getMeasuredHeight();
		int measuredWidth = button.getMeasuredWidth();
		// With a 1920 px tall screen the cap is round(0.66 × 1920) = 1267 px, and any taller list
		// is clipped to that height.
		boolean isTall =
				(measuredHeight > 0.66f * button.getResources().getDisplayMetrics().heightPixels);
		if (isTall) {
			popup.setHeight(Math.round(0.66f * button.getResources().getDisplayMetrics().heightPixels));
		} else {
			popup.setHeight(measuredHeight);
		}
		popup.setWidth(measuredWidth);
		// -1 is MATCH_PARENT, so the list takes the popup's width.
		MenuButton.getList(button).getLayoutParams().width = -1;
		MenuButton.getList(button).requestLayout();
		// A click while the popup is showing only dismisses it; the size computed above then
		// applies to the next opening.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(button, 0, 0);
		}
	}
}
