/*
 * When the popup closes, passes the adapter's selected value and text to the ItemSink, if one is
 * set, and then shows that text on the list.
 */
package ru.syleno.audio.audioeditor.controls.std.dropdownlist;

import android.widget.PopupWindow;

import app.selector.ChipGroup;
import app.selector.ItemSink;

final class DropDownDismissListener implements PopupWindow.OnDismissListener {
	final DropDownList owner;
	
	DropDownDismissListener(DropDownList list) {
		owner = list;
	}

	@Override
	public final void onDismiss() {
		// The text is read before setDisplayText below, which reselects the adapter by this same
		// text.
		String string = DropDownList.adapterOf(this.owner)
				.getSelectedText();
		if (DropDownList.listenerOf(this.owner) != null) {
			ItemSink listener = DropDownList.listenerOf(this.owner);
			ChipGroup adapter = DropDownList.adapterOf(this.owner);
			int n = DropDownList.adapterOf(this.owner)
					.getSelectedIndex();
			listener.put2(adapter.getValue(n), string);
		}
		this.owner.setDisplayText(string);
		DropDownList.adapterOf(this.owner);
	}
}
