/*
 * Sizes and toggles the option popup on each click. It measures the option view at its natural
 * size and takes the popup width from the list's width and the height from the content plus 4 dp.
 * Both are raised to the list's minimums, the height is capped at 66% of the screen, and then the
 * popup is shown below the list or dismissed if it is already open.
 */
package ru.syleno.audio.audioeditor.controls.std.dropdownlist;

import android.view.View;
import android.widget.PopupWindow;

final class DropDownClickListener implements View.OnClickListener {
	final PopupWindow popup;
	final DropDownList owner;

	DropDownClickListener(DropDownList list, PopupWindow window) {
		owner = list;
		popup = window;
	}

	@Override
	public final void onClick(View view) {
		((View) DropDownList.adapterOf(this.owner)).measure(0, 0);
		int width = this.owner.getMeasuredWidth();
		int contentHeight = ((View) DropDownList.adapterOf(this.owner)).getMeasuredHeight();
		// Example: at density 2 with 400 px of content the height is 8 + 400 = 408 px.
		int height = Math.round(DropDownList.densityOf(this.owner) * 4.0F) + contentHeight;
		if (width < DropDownList.minWidthOf(this.owner)) {
			width = DropDownList.minWidthOf(this.owner);
		}

		if (height < DropDownList.minHeightOf(this.owner)) {
			height = DropDownList.minHeightOf(this.owner);
		}

		// The popup takes at most two thirds of the screen height
		float maxHeight = DropDownList.contextOf(this.owner).getResources().getDisplayMetrics().heightPixels * 0.66F;
		if ((float) height > maxHeight) {
			// Example: a 1920 px tall screen caps the height at round(1267.2) = 1267 px.
			popup.setHeight(Math.round(DropDownList.contextOf(this.owner).getResources().getDisplayMetrics().heightPixels * 0.66F));
		} else {
			popup.setHeight(height);
		}

		popup.setWidth(width);
		// Dismissing here triggers the popup's dismiss listener, which commits the current
		// selection.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(owner, 0, 0);
		}
	}
}
