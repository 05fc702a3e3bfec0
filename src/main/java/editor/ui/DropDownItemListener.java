/*
 * Handles a chip pick: it stores the index, runs the chosen entry's action if it has one, updates
 * the label, closes the popup and clears the chip selection.
 */
package editor.ui;

import android.widget.PopupWindow;

import app.selector.SelectionListener;

final class DropDownItemListener implements SelectionListener {
    final DropDown dropDown;
    final PopupWindow window;
    DropDownItemListener(DropDown dropDown, PopupWindow window) {
        this.dropDown = dropDown;
        this.window = window;
    }

    @Override
    public void onItemSelected(int index) {
        DropDown.setSelectedIndex(dropDown, index);
        // The index must be within items, or get throws before anything else runs.
        EntryAction action = ListEntry.getAction(((ListEntry) DropDown.getItems(dropDown).get(DropDown.getSelectedIndex(dropDown))));
        if (action != null) {
            action.execute();
        }
        DropDown.refresh(dropDown);
        window.dismiss();
        DropDown.getItemPanel(dropDown).select(-1);
    }
}
