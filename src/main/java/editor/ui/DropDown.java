/*
 * Button that shows a label and opens a popup list of entries, keeping the entry list and the
 * selected index. The constructor appends a divider and an up arrow to the button, and builds a
 * popup window that holds a scrolling ChipGroup. Two listeners share that window: one opens or
 * closes it on click, the other records a pick. Package-level static accessors let those listeners
 * read and change the selection and the panel. refresh rewrites the label from the hint or from
 * the selected entry.
 */
package editor.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import app.selector.ChipGroup;
import ru.syleno.audio.audioeditor.controls.std.ArrowView;
import ru.syleno.audio.audioeditor.controls.std.Button;

public final class DropDown extends Button {
    private ChipGroup itemPanel;
    private String hint = null;
    private int hintGravity = 0;
    /**
     * -1 means nothing is selected; any other value is an index into items.
     */
    private int selectedIndex = -1;
    private List items = new ArrayList();
    static  int getSelectedIndex(DropDown dropDown) {
        return dropDown.selectedIndex;
    }
    static List getItems(DropDown dropDown) {
        return dropDown.items;
    }

    static ChipGroup getItemPanel(DropDown dropDown) {
        return dropDown.itemPanel;
    }

    static void setSelectedIndex(DropDown dropDown, int index) {
        dropDown.selectedIndex = index;
    }
    static void refreshItems(DropDown dropDown) {
        for (Object item: dropDown.items) {
            ListEntry entry = (ListEntry) item;
        }
    }

    /**
     * Enables and shows the chip at each entry's list position, so every entry is visible before
     * the popup opens.
     */
    static void addItemsToPanel(DropDown dropDown) {
        for (Object item : dropDown.items) {
            ListEntry entry = (ListEntry) item;
            dropDown.itemPanel.enableItem(dropDown.items.indexOf(entry));
            dropDown.itemPanel.showItem(dropDown.items.indexOf(entry));
        }
    }

    static void refresh(DropDown dropDown) {
        dropDown.updateLabel();
    }

    public void setHint(int iconResource, String hint) {
        this.hint = hint;
        hintGravity = iconResource;
    }

    /**
     * A hint, once set, always wins over the selection; with no hint and no selection, the label
     * becomes a single space and no icon is shown.
     */
    private void updateLabel() {
        if (hint==null) {
            if (selectedIndex >=0) {
                setLabel(((ListEntry) items.get(selectedIndex)).label);
                setIconResource(0);

            } else {
                setLabel(" ");
                setIconResource(0);
            }
        } else {
            setLabel(hint);
            setIconResource(hintGravity);
        }
    }

    /**
     * Clears and rebuilds the chip panel in list order from each entry's value and label;
     * selectedIndex is kept, so call resetSelection if the old index may fall outside the new
     * list; null items throws when iterated.
     */
    public void setItems(List items) {
        this.items = items;
        itemPanel.clear();
        for (Object item: items) {
            ListEntry entry = (ListEntry) item;
            itemPanel.getCount();
            itemPanel.addItem(ListEntry.getValue(entry), entry.label);
        }
    }


    public DropDown(Context context) {
        super(context);

        float density = getResources().getDisplayMetrics().density;
        setLayoutType(2);

        // The divider and arrow are added after the button's own content: the divider is one
        // density unit wide and full height, and the arrow is a 10-density-unit square.
        Divider divider = new Divider(getContext(),Math.round(50 * density));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(Math.round(density),LinearLayout.LayoutParams.MATCH_PARENT);
        addView(divider, dividerParams);

        ArrowView arrowView = new ArrowView(getContext());
        arrowView.pointUp();
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(Math.round(density*10),Math.round(density*10));
        addView(arrowView, arrowParams);

        setIconSize(Math.round(density*40), Math.round(density*40));
        setLabelTextSize(20);
        ((ViewGroup.MarginLayoutParams) (arrowView.getLayoutParams())).leftMargin = Math.round(3*density);
        ((ViewGroup.MarginLayoutParams) (arrowView.getLayoutParams())).rightMargin = Math.round(6*density);
        ((ViewGroup.MarginLayoutParams) getChildAt(1).getLayoutParams()).rightMargin = Math.round(4*density);

        requestLayout();

        PopupWindow window = new PopupWindow(getContext());
        ScrollView sv = new ScrollView(getContext());

        itemPanel = new ChipGroup(getContext());
        sv.addView(itemPanel);
        window.setContentView(sv);
        // Lets a touch outside the popup dismiss it.
        window.setOutsideTouchable(true);

        // Both listeners get the same window, so a click can close a popup that a pick would
        // otherwise close.
        itemPanel.setListener(new DropDownItemListener(this,window));
        setOnClickListener(new DropDownClickListener(this, window));
    }

    /**
     * Leaves index 0 when there are entries and -1 when the list is empty, then updates the label,
     * which still shows the hint if one is set.
     */
    public void resetSelection() {
        if (items.size()>0) {
            selectedIndex = 0;
        } else {
            selectedIndex = 0;
        }

        if (items.size()==0) {
            selectedIndex = -1;
        }

        updateLabel();
    }
}
