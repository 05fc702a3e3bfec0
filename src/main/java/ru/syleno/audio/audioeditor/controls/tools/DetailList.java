/*
 * Scrollable table with a header row and selectable data rows. Child 0 of the TableLayout is
 * always headerRow, so data row i sits at table child i + 1. rows holds the SelectableRow views
 * and cells holds each row's list of Views, and the two must stay index-aligned through every add,
 * move and removal. selectedIndex is -1 until a row is selected; it is also written by
 * RowTouchListener on touch-down. checkedRows holds the indices of checked rows. The three bitmaps
 * are static, so every instance shares one copy of each.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.pkg.DivUtils;
import app.selector.SelectionListener;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;

public class DetailList extends NestedScrollView {

	/**
	 * Each bitmap is decoded once, by the first CellTextView, ImageCheckBox or SelectableRow
	 * built, and is kept for the rest of the process.
	 */
	private static Bitmap checkBoxIcon;
	private static Bitmap headerIcon;
	private static Bitmap rowIcon;
	protected Context context;
	protected float density;
	protected ArrayList cells;
	protected ArrayList headerViews;
	protected HashSet checkedRows;
	protected SelectableRow headerRow;
	protected TableLayout table;
	protected ArrayList rows;	
	protected int selectedIndex = -1;
	protected SelectionListener selectionListener;
	private int backgroundColor = 0xff000000;
	/**
	 * Field initialisers run after the superclass constructor, so getResources() is already
	 * available here.
	 */
	private int disabledBackgroundColor = DivUtils.getColorCompat(getResources(), R.color.themeDisabledColor);
	private MyCheckBox selectAllBox;

	public DetailList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.table = new TableLayout(this.context);
		this.addView(this.table, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		this.density = this.context.getResources().getDisplayMetrics().density;
		this.rows = new ArrayList();
		this.cells = new ArrayList();
		this.checkedRows = new HashSet();
		this.headerViews = new ArrayList();
		this.headerRow = new SelectableRow(this, this.context);
		this.headerRow.loadIcon();
		this.table.addView(this.headerRow);
		// The select-all box drives CheckAllListener, which rewrites checkedRows and every row's
		// checkbox.
		this.selectAllBox = new ImageCheckBox(this, this.context);
		this.selectAllBox.setText("");
		this.selectAllBox.setChecked(false);
		this.selectAllBox.setCheckedChangeListener(new CheckAllListener(this));
		this.setBackgroundColor(this.backgroundColor);		
	}

	public final void addHeader(String header) {
		// 5 dp of padding, e.g. 10 px at density 2.
		int padding = Math.round(5 * this.density);
		CellTextView headerCell = new CellTextView(this, this.context);
		headerCell.setTextSize(16.0f);
		headerCell.setPadding(padding, padding, padding, padding);
		headerCell.setText(header);
		this.headerRow.addView(headerCell);
		this.headerViews.add(headerCell);		
	}

	/**
	 * Each view becomes a child of the new row, so it must not already have a parent. The array is
	 * copied into cells, so later reordering does not touch the caller's array. Every cell gets a
	 * RowTouchListener in row-selection mode.
	 */
	public final void addRow(View[] cells) {
		this.cells.add(new ArrayList(Arrays.asList(cells)));
		SelectableRow tableRow = new SelectableRow(this, this.context);
		for (View view : cells) {
			tableRow.addView(view);
			view.setOnTouchListener(new RowTouchListener(this, tableRow));
		}
		this.rows.add(tableRow);
		this.table.addView(tableRow);
	}

	public final int getRowCount() {
		return this.rows.size();
	}

	/**
	 * Row indices count data rows from 0; the header row is not counted.
	 */
	public final View getFirstCell(int row) {
		return (View) ((List) this.cells.get(row)).get(0);
	}

	public final View[] getRowViews(int row) {
		return (View[]) ((List) this.cells.get(row)).toArray(new View[((List) this.cells.get(row)).size()]);
	}

	/**
	 * Swaps the selected row with the one below it and moves selectedIndex along with it. Nothing
	 * happens when no row is selected or the last row is. Both views are re-added at table
	 * position index + 1, and inserting view2 there pushes view1 down one, so view2 ends up as
	 * data row index and view1 as index + 1. The rows and cells lists are swapped the same way.
	 */
	public final void moveRowDown() {
		int index = this.selectedIndex;
		if (index >= 0 && index < this.rows.size() - 1) {
			SelectableRow view1 = (SelectableRow) this.rows.get(index);
			SelectableRow view2 = (SelectableRow) this.rows.get(index + 1);
			this.table.removeView(view1);
			this.table.removeView(view2);
			this.table.addView(view1, index + 1);
			this.table.addView(view2, index + 1);
			this.rows.remove(view1);
			this.rows.remove(view2);
			this.rows.add(index, view1);
			this.rows.add(index, view2);
			List list1 = (List) this.cells.get(index);
			List list2 = (List) this.cells.get(index + 1);
			this.cells.remove(list1);
			this.cells.remove(list2);
			this.cells.add(index, list1);
			this.cells.add(index, list2);
			++this.selectedIndex;
		}
	}

	/**
	 * Mirror of moveRowDown for the row above. Index 0 or no selection does nothing. Table
	 * position index is data row index - 1 once the header offset is counted.
	 */
	public final void moveRowUp() {
		int index = this.selectedIndex;
		if (index > 0) {
			SelectableRow view1 = (SelectableRow) this.rows.get(index);
			SelectableRow view2 = (SelectableRow) this.rows.get(index - 1);
			this.table.removeView(view1);
			this.table.removeView(view2);
			this.table.addView(view2, index);
			this.table.addView(view1, index);
			this.rows.remove(view1);
			this.rows.remove(view2);
			this.rows.add(index - 1, view2);
			this.rows.add(index - 1, view1);
			List list1 = (List) this.cells.get(index);
			List list2 = (List) this.cells.get(index - 1);
			this.cells.remove(list1);
			this.cells.remove(list2);
			this.cells.add(index - 1, list2);
			this.cells.add(index - 1, list1);
			--this.selectedIndex;
		}
	}

	public final void clearRows() {
		this.rows.clear();
		// removeAllViews also removes the header, which is why it is added back at position 0
		// below.
		this.table.removeAllViews();
		this.cells.clear();
		if (this.checkedRows != null) {
			this.checkedRows.clear();
		}
		this.table.addView(this.headerRow);
		this.table.invalidate();
	}

	/**
	 * Removes row n from the table, rows and cells, then selects the row now at n, or the new last
	 * row if n was the last one. Example: removing index 4 of 5 rows leaves indices 0..3, so the
	 * selection moves to 3.
	 */
	public final void removeRow(int n) {
		if (this.checkedRows != null) {
			// n is boxed, so this removes the value n from the set rather than an element
			// position.
			this.checkedRows.remove(n);
		}
		SelectableRow view = (SelectableRow) this.rows.get(n);
		this.table.removeView(view);
		this.rows.remove(n);
		this.cells.remove(n);
		if (this.getRowCount() > 0) {
			if (n < this.getRowCount()) {
				this.selectedIndex = n;
			} else {
				this.selectedIndex = this.getRowCount() - 1;
			}
			((SelectableRow) this.rows.get(this.selectedIndex)).select();
		}
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	public final void setColumnStretch(int n) {
		this.table.setColumnStretchable(n, true);
	}

	/**
	 * Writes 1-based numbers into each row's first cell, e.g. "1", "2", "3" for three rows. It
	 * stops at the first row whose first cell is not a TextView.
	 */
	public final void renumberRows() {
		int n = 1;
		for (int i = 0; i < this.cells.size(); ++i) {
			if (!(((List) this.cells.get(i)).get(0) instanceof TextView)) break;
			TextView view = (TextView) ((List) this.cells.get(i)).get(0);
			view.setText(Integer.toString(n));
			++n;
		}
	}

	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.selectAllBox.setEnabled(enabled);
		for (CellTextView view : (ArrayList<CellTextView>) this.headerViews) {
			view.setTextColor(this.isEnabled() ? -16777216 : this.disabledBackgroundColor);
		}
		// A leading MyCheckBox is enabled or disabled itself and left out of dimming; every other
		// cell drops to 0.4 alpha when the list is disabled.
		for (SelectableRow selectableRow : (ArrayList<SelectableRow>) this.rows) {
			int n = 0;
			if (selectableRow.getChildCount() > 0) {
				if (selectableRow.getChildAt(0) instanceof MyCheckBox) {
					((MyCheckBox) selectableRow.getChildAt(0)).setEnabled(enabled);
					n = 1;
				}
				while (n < selectableRow.getChildCount()) {
					selectableRow.getChildAt(n).setAlpha(this.isEnabled() ? 1.0f : 0.4f);
					++n;
				}
			}
		}
		this.setBackgroundColor(this.isEnabled() ? this.backgroundColor : this.disabledBackgroundColor);
	}

	public final void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Out-of-range indices are ignored; otherwise exactly one row ends up selected. The selection
	 * listener is not called here.
	 */
	public final void selectRow(int selected) {
		if (selected >= 0 && selected < this.rows.size()) {
			this.selectedIndex = selected;
			for (int i = 0; i < this.rows.size(); ++i) {
				if (i == selected) {
					((SelectableRow) this.rows.get(i)).select();
					continue;
				}
				((SelectableRow) this.rows.get(i)).deselect();
			}
		}
	}

	static Bitmap getHeaderIcon() {
		return headerIcon;
	}

	static void setHeaderIcon(Bitmap headerIcon) {
		DetailList.headerIcon = headerIcon;
	}

	static Bitmap getCheckBoxIcon() {
		return checkBoxIcon;
	}

	static void setCheckBoxIcon(Bitmap checkBoxIcon) {
		DetailList.checkBoxIcon = checkBoxIcon;
	}

	static Bitmap getRowIcon() {
		return rowIcon;
	}

	static void setRowIcon(Bitmap rowIcon) {
		DetailList.rowIcon = rowIcon;
	}
}
