/*
 * Shows a vertical list of text items that act as a single-choice selector. addItem creates an
 * ItemView, gives it an ItemClickListener bound to this group, and stores the item and its value
 * at the same index in two parallel lists. A click clears all highlights, records the item's
 * current position as selectedIndex and, if a SelectionListener is set, posts a DeferredSelect
 * that reports the index 100 ms later. select and selectByText change the highlight and index
 * without notifying the listener. The selected-item bitmap is a static field shared by all items
 * and loaded by the first ItemView created.
 */
package app.selector;

import app.audio.WorkspaceManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import ru.syleno.audio.audioeditor.R;

public final class ChipGroup extends LinearLayout {

    /**
     * Shared by every ChipGroup; only the first group to run initView while it is still null
     * decodes it.
     */
    private static Bitmap itemBitmap;
    private static Bitmap selectedBitmap;
    private Context context;
    /**
     * -1 means no selection; clear resets it to -1, while select and item clicks set it.
     */
    private int selectedIndex = -1;
    /**
     * items and values are parallel: position i in each belongs to the same entry, so every add
     * and remove updates both.
     */
    private ArrayList items;
    private LinkedList values;
    private SelectionListener listener;

    /**
     * Takes its context from WorkspaceManager and uses that same context for the superclass and
     * for creating items and loading resources.
     */
    public ChipGroup() {
        super(WorkspaceManager.getHostContext());
        Context context = WorkspaceManager.getHostContext();
        this.context = context;
        initView();
    }

    public ChipGroup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * These package-level static accessors give ItemClickListener, DeferredSelect and ItemView
     * access to this private state.
     */
    static ArrayList getItems(ChipGroup group) {
        return group.items;
    }

    static SelectionListener getListener(ChipGroup group) {
        return group.listener;
    }

    static void setSelectedIndex(ChipGroup group, int selectedIndex) {
        group.selectedIndex = selectedIndex;
    }

    static Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    static void setSelectedBitmap(Bitmap bitmap) {
        selectedBitmap = bitmap;
    }

    private void initView() {
        this.items = new ArrayList();
        this.values = new LinkedList();
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        // Lets this layout's onDraw run.
        this.setWillNotDraw(false);
        this.setBackgroundColor(-16777216);
        if (itemBitmap == null) {
            itemBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.effect_panel_background);
        }
    }

    /**
     * The index handed to the click listener is the size before adding, but clicks look the item
     * up again with indexOf; after removing the first of A, B and C, a click on B still records 0.
     */
    public final void addItem(Object value, String text) {
        ItemView newItem = new ItemView(this.context);
        newItem.setText(text);
        int index = this.items.size();
        ItemClickListener listener = new ItemClickListener(this, newItem, index);
        newItem.setOnClickListener(listener);
        this.items.add(newItem);
        this.values.add(value);
        // Appends at the end (-1) with width -1 and height -2, the LayoutParams MATCH_PARENT and
        // WRAP_CONTENT values.
        this.addView(newItem, -1, -2);
    }

    /**
     * Removes from the last index down so earlier positions don't shift. While items remain it
     * reselects index 0, and at the end it sets -1 without notifying the listener.
     */
    public final void clear() {
        int i = this.items.size() - 1;
        while (i >= 0) {
            this.removeView((View) this.items.get(i));
            this.items.remove(i);
            this.values.remove(i);
            if (this.items.size() > 0) {
                this.select(0);
            }
            i--;
        }
        this.selectedIndex = -1;
    }

    public final Object getValue(int index) {
        // Returns null for -1 or for an index at or past the end, e.g. when nothing is selected;
        // other negative indexes reach LinkedList.get and throw.
        return index < this.values.size() && index != -1 ? this.values.get(index) : null;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final String getSelectedText() {
        return this.selectedIndex >= 0 && this.selectedIndex < this.items.size()
            ? ((ItemView) this.items.get(this.selectedIndex)).getText().toString()
            : "";
    }

    public final String getItemText(int index) {
        // There is no range check here, so an invalid index throws IndexOutOfBoundsException.
        return ((ItemView) this.items.get(index)).getText().toString();
    }

    /**
     * Removes only the first item with matching text, then selects index 0 whichever item was
     * removed.
     */
    public final void removeItem(String text) {
        int i = 0;
        while (i < this.items.size()) {
            if (((ItemView) this.items.get(i)).getText().toString().equals(text)) {
                this.removeView((View) this.items.get(i));
                this.items.remove(i);
                this.values.remove(i);
                this.select(0);
                return;
            }
            i++;
        }
    }

    public final void enableItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            ItemView item = (ItemView) this.items.get(index);
            if (item != null) {
                item.setEnabled(true);
                // Restores full opacity along with enabling.
                item.setAlpha(1.0F);
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public final void showItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            ((ItemView) this.items.get(index)).setVisibility(View.VISIBLE);
        }
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every highlight first. An out-of-range index leaves no item highlighted and keeps the
     * previous selectedIndex; the listener is not called.
     */
    public final void select(int index) {
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            ((ItemView) iterator.next()).setSelected(false);
        }
        if (index < this.items.size() && index >= 0) {
            ((ItemView) this.items.get(index)).setSelected(true);
            this.selectedIndex = index;
        }
    }

    /**
     * Selects the first item whose text matches; with no match the selection is left unchanged.
     */
    public final void selectByText(String text) {
        int i = 0;
        while (i < this.items.size()) {
            if (((ItemView) this.items.get(i)).getText().equals(text)) {
                this.select(i);
                return;
            }
            i++;
        }
    }
}
