/*
 * Touch handler with two modes, fixed by which constructor is used. Mode 1, built with a
 * DetailList and a row, makes a touch-down on any cell select that row: it updates the list's
 * selectedIndex, notifies its SelectionListener and deselects every other row. Mode 0, built with
 * a row and a PlaylistItemView, forwards events to the item's gesture detector unless the item is
 * locked, and moves the row back to x = 0 on release or cancel.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.ui.PlaylistItemView;
import app.selector.SelectionListener;

public final class RowTouchListener implements View.OnTouchListener {
	final ViewGroup row;
	final Object target;	
	public final int mode;

	public RowTouchListener(ViewGroup row,
			PlaylistItemView item) {
		this.mode = 0;
		this.row = row;
		this.target = item;
	}

	public RowTouchListener(DetailList list, SelectableRow row) {
		this.mode = 1;
		this.target = list;
		this.row = row;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Mode 1 takes the default branch; mode 0 breaks out to the code after the switch.
		switch (mode) {
		default: {
			// Action 0 is ACTION_DOWN; any other action, or a disabled list, returns false.
			if (event.getAction() == 0) {
				DetailList list = (DetailList) this.target;
				if (list.isEnabled()) {
					SelectableRow selectedRow = (SelectableRow) this.row;
					selectedRow.select();
					list.selectedIndex = list.rows.indexOf(selectedRow);
					SelectionListener listener = list.selectionListener;
					if (listener != null) {
						// The listener gets the row's current position in list.rows, which changes
						// when rows are moved.
						listener.onItemSelected(list.rows.indexOf(selectedRow));
					}
					for (SelectableRow selectableRow : (ArrayList<SelectableRow>) list.rows) {
						if (selectableRow == selectedRow) continue;
						selectableRow.deselect();
					}
					return true;
				}
				return false;
			}
			return false;
		}
		case 0:
			break;
		}
		if (event != null) {
			PlaylistItemView item = (PlaylistItemView) this.target;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP: {				
				if (!item.isLocked()) {
					item.getGestureDetector()
							.onTouchEvent(event);
				}
				this.row.setX(0);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {				
				this.row.setX(0);
				return false;				
			}
			// When the item is locked the event drops out of the switch and is consumed by the
			// final return true.
			default: {
				if (!item.isLocked()) {
					return item.getGestureDetector()
							.onTouchEvent(event);
				}
			}
			}
		}
		return true;
	}
}
