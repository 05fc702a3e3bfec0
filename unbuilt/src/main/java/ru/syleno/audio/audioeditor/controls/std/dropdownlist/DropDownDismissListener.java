package ru.syleno.audio.audioeditor.controls.std.dropdownlist;

import android.widget.PopupWindow;

import selector.ItemListView;
import selector.ItemModel;
import app.selector.ItemSink;

final class DropDownDismissListener implements PopupWindow.OnDismissListener {
	final DropDownList owner;
	
	DropDownDismissListener(DropDownList list) {
		owner = list;
	}

	@Override
	public final void onDismiss() {
		String string = ((ItemListView) DropDownList.adapterOf(this.owner))
				.getSelectedText();
		if (DropDownList.listenerOf(this.owner) != null) {
			ItemSink listener = DropDownList.listenerOf(this.owner);
			ItemModel adapter = DropDownList.adapterOf(this.owner);
			int n = ((ItemListView) DropDownList.adapterOf(this.owner))
					.getSelectedIndex();
			listener.onItemSelected(((ItemListView) adapter).getValue(n), string);
		}
		this.owner.setDisplayText(string);
		DropDownList.adapterOf(this.owner);
	}
}
