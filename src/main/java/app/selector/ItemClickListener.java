/*
 * Handles a click on one ChipGroup item: it clears every item's highlight, stores the item's
 * current position as the group's selected index, highlights the item and schedules the listener
 * callback.
 */
package app.selector;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

final class ItemClickListener implements View.OnClickListener {

    final ItemView item;
    final ChipGroup container;
    final int index;

    ItemClickListener(ChipGroup container, ItemView item, int index) {
        this.container = container;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        ChipGroup group = this.container;
        ArrayList items = ChipGroup.getItems(group);
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ((ItemView)iterator.next()).setSelected(false);
        }
        // indexOf finds the item's position at click time, so shifts caused by earlier removals
        // don't matter.
        ChipGroup.setSelectedIndex(group, ChipGroup.getItems(group).indexOf(this.item));
        this.item.setSelected(true);
        if (ChipGroup.getListener(group) != null) {
            // Posted 100 ms later; DeferredSelect then reads the group's selected index as it is
            // at that moment.
            group.postDelayed(new DeferredSelect(this), 100);
        }
    }
}
