/*
 * A list of DetailRow entries stacked in a vertical LinearLayout, which is the only child added to
 * this view. addItem builds a row, colors its name, size and time texts with textColor, hides its
 * extra view, and appends the row to both items and the container. The index-based setters pass
 * work to the row at that position in items, so items and the container must stay in the same
 * order; clearItems empties both. Selection lives in each row's selected flag.
 */
package ru.syleno.audio.audioconverter.controls.tools.filexplorers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailListView extends android.support.v4.widget.j {

    protected RowCallback listener;
    static Bitmap sharedBitmap;
    List items = new ArrayList();
    private Context context;
    private LinearLayout container;
    private int textColor = Color.WHITE;
    private boolean expanded = false;

    public DetailListView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public DetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    // Deselects every row and resets the offset of all rows except the given one
    static void clearSelection(DetailListView view, DetailRow selectedRow) {
        for (DetailRow row : (List<DetailRow>) view.items) {
            DetailRow.markSelected(row, false);
            if (row != selectedRow && row.offset > 0) {
                row.offset = 0;
            }
            row.invalidate();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private void initLayout() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The height wraps its content, so the container grows by one row with each addItem.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        addView(container);
        float density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.BLACK);
    }

    public final void setItemText(int index, String value) {
        ((DetailRow) items.get(index)).setTitle(value);
    }

    public final void addItem(String itemName, String itemSize, String itemCreationTime, Object iconObject, int iconWidth,
                              RowCallback rowCallback, RowCallback iconCallback) {
        DetailRow row = new DetailRow(this, context, itemName, itemSize, itemCreationTime, iconObject,
                iconWidth, rowCallback, iconCallback);
        row.nameView.setTextColor(textColor);
        row.sizeView.setTextColor(textColor);
        row.timeView.setTextColor(textColor);
        row.extraView.setVisibility(View.GONE);
        // The icon is also passed to the row constructor; setIcon is called again only when it is
        // non-null.
        if (iconObject != null)
            row.setIcon(iconObject);
        items.add(row);
        container.addView(row);
    }

    public final void setListener(RowCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the first selected row, or -1 if none is selected. For example, if rows 1 and 3 are
     * both flagged, the result is 1.
     */
    public final int getSelectedIndex() {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((DetailRow) items.get(i)).selected) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final void setItemState(int index, int state) {
        ((DetailRow) items.get(index)).setState(state);
    }

    /**
     * Both collections are cleared together, so positions used by the setters keep matching the
     * rows on screen.
     */
    public final void clearItems() {
        container.removeAllViews();
        items.clear();
    }

    public final void setItemLevel(int index, int pixelWidth) {
        ((DetailRow) items.get(index)).setLevel(pixelWidth);
    }
}
