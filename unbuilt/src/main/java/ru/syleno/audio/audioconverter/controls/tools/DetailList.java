/*
 * A table whose first child is a header row of titled cells, followed by one ItemRow per data row.
 * Two lists describe the rows: rows holds the ItemRow views, and cellViews holds each row's cell
 * views, in the same order. Because the header is child 0, data row i is table child i + 1, and
 * every reordering must update the child views and both lists together. selectedIndex tracks the
 * current row, with -1 meaning none, and moveUp, moveDown and removeRow keep it pointing at the
 * moved or next row.
 */
package ru.syleno.audio.audioconverter.controls.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.syleno.audio.audioconverter.controls.std.MyCheckBox;
import ru.syleno.free.audio.converter.R;

public class DetailList extends TableLayout {

    static Bitmap headerBitmap;
    static Bitmap rowBitmap;
    static Bitmap selectedBitmap;
    static Bitmap disabledBitmap;
    private List cellViews;
    protected List rows;
    protected Set selectedSet;
    protected Context context;
    private float density;
    protected RowListener listener;
    private ItemRow headerRow;
    /**
     * -1 means no row is selected; moveDown's guard and moveUp's index > 0 test both turn it into
     * a no-op.
     */
    protected int selectedIndex = -1;
    private List headerCells;
    private MyCheckBox selectAllBox;

    public DetailList(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DetailList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        density = context.getResources().getDisplayMetrics().density;
        rows = new ArrayList();
        cellViews = new ArrayList();
        selectedSet = new HashSet();
        headerCells = new ArrayList();
        // The header is added before any data row, which keeps it at child 0; the child offsets in
        // moveUp and moveDown depend on this.
        headerRow = new ItemRow(this, context);
        headerRow.setBackgroundImage(R.drawable.lv_header_bg, 2);
        addView(headerRow);
        setBackgroundColor(Color.BLACK);
        selectAllBox = new SelectAllCheckBox(this, context);
        selectAllBox.setLabel("");
        selectAllBox.setChecked(false);
        selectAllBox.setCheckedChangeListener(new CheckChangeListener(this));
    }

    /**
     * Example with selectedIndex 2: rows 1 and 2 are children 2 and 3. After both are removed,
     * inserting tempRow at 2 and then currentRow at 2 leaves currentRow at child 2, which is row
     * 1. The list inserts at index 1 give the same order, and selectedIndex becomes 1.
     */
    public final void moveUp() {
        if (selectedIndex > 0) {
            ItemRow currentRow = (ItemRow) rows.get(selectedIndex);
            ItemRow tempRow = (ItemRow) rows.get(selectedIndex - 1);
            removeView(currentRow);
            removeView(tempRow);
            addView(tempRow, selectedIndex);
            addView(currentRow, selectedIndex);
            rows.remove(currentRow);
            rows.remove(tempRow);
            rows.add(selectedIndex - 1, tempRow);
            rows.add(selectedIndex - 1, currentRow);
            List currentCellViews = (List) cellViews.get(selectedIndex);
            List tempCellViews = (List) cellViews.get(selectedIndex - 1);
            cellViews.remove(currentCellViews);
            cellViews.remove(tempCellViews);
            cellViews.add(selectedIndex - 1, tempCellViews);
            cellViews.add(selectedIndex - 1, currentCellViews);
            selectedIndex--;
        }
    }

    public final void removeRow(int index) {
        if (selectedSet != null) {
            // The int is boxed to Integer, so this removes the set entry equal to that index.
            selectedSet.remove(index);
        }
        removeView((ItemRow) rows.get(index));
        rows.remove(index);
        cellViews.remove(index);
        // Selection moves to the row that took the removed row's place, or to the new last row.
        // For example, with 3 rows, removing index 2 selects index 1. If no rows are left,
        // selectedIndex is not changed.
        if (getRowCount() > 0) {
            if (index < getRowCount()) {
                selectedIndex = index;
            } else {
                selectedIndex = getRowCount() - 1;
            }
            ((ItemRow) rows.get(selectedIndex)).select();
        }
    }

    /**
     * Writes 1, 2, 3… into the first cell of each row in list order, and stops at the first row
     * whose first cell is not a TextView. Each row must have at least one cell.
     */
    public final void renumberRows(int firstRow, int lastRow) {
        int index = 1;
        for (int i = 0; i < cellViews.size(); i++) {
            View view = (View) ((List) cellViews.get(i)).get(0);
            if (view instanceof TextView == false)
                break;
            ((TextView) view).setText(Integer.toString(index));
            index++;
        }
    }

    public final void addHeaderCell(String title) {
        // The padding is 5 dp on every side, rounded to whole pixels.
        int padding = Math.round(5 * density);
        HeaderCell titleView = new HeaderCell(this, context);
        titleView.setTextSize(16);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(title);
        headerRow.addView(titleView);
        headerCells.add(titleView);
    }

    public final void setListener(RowListener listener) {
        this.listener = listener;
    }

    public final void addRow(View[] views) {
        // Copying the array into a new list means later changes to the caller's array do not
        // affect the stored cells.
        final List currentCellViews = new ArrayList(Arrays.asList(views));
        cellViews.add(currentCellViews);
        final ItemRow row = new ItemRow(this, context);
        int i = 0;
        while (i < views.length) {
            View view = views[i];
            row.addView(view);
            // Every cell gets its own touch listener bound to this row, so touching any cell
            // reaches the same row.
            view.setOnTouchListener(new RowTouchListener(this, row));
            i++;
        }
        rows.add(row);
        addView(row);
    }

    /**
     * Example with selectedIndex 1: rows 1 and 2 are children 2 and 3. Inserting currentRow at 2
     * and then tempRow at 2 puts tempRow first, so currentRow ends up as row 2. selectedIndex
     * follows it.
     */
    public final void moveDown() {
        if (selectedIndex >= 0 && selectedIndex < rows.size() - 1) {
            ItemRow currentRow = (ItemRow) rows.get(selectedIndex);
            ItemRow tempRow = (ItemRow) rows.get(selectedIndex + 1);
            removeView(currentRow);
            removeView(tempRow);
            addView(currentRow, selectedIndex + 1);
            addView(tempRow, selectedIndex + 1);
            rows.remove(currentRow);
            rows.remove(tempRow);
            rows.add(selectedIndex, currentRow);
            rows.add(selectedIndex, tempRow);
            List currentCellViews = (List) cellViews.get(selectedIndex);
            List tempCellViews = (List) cellViews.get(selectedIndex + 1);
            cellViews.remove(currentCellViews);
            cellViews.remove(tempCellViews);
            cellViews.add(selectedIndex, currentCellViews);
            cellViews.add(selectedIndex, tempCellViews);
            selectedIndex++;
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final int getRowCount() {
        return rows.size();
    }
}
