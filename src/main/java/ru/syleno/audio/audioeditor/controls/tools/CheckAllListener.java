/*
 * Select-all handler: rebuilds the checked-row set from scratch and sets every row's checkbox to
 * the new state.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.widget.CompoundButton;

import java.util.Iterator;

import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;

final class CheckAllListener implements CompoundButton.OnCheckedChangeListener {
	final DetailList list;

	CheckAllListener(DetailList list) {
		this.list = list;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		this.list.checkedRows.clear();
		
		for(Iterator iterator = this.list.rows.iterator();iterator.hasNext();) {
			SelectableRow row = (SelectableRow)iterator.next();
			((MyCheckBox)row.getChildAt(0)).setChecked(b);
			// Indices are recorded only when checking, so unchecking leaves the set empty.
			if(b) list.checkedRows.add(list.rows.indexOf(row));
		}
		
		// notifyCheckedChanged is called once, on the first row's box, rather than for every row;
		// an empty list skips it.
		if (list.rows.size() > 0) {
			((MyCheckBox)((SelectableRow)list.rows.get(0)).getChildAt(0)).notifyCheckedChanged();
		}
	}
}
