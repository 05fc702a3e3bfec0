/*
 * ItemStore backed by one ArrayList that getItems returns directly, so callers see and change the
 * stored list itself. Adding and clearing go through static helpers in a_2 that receive this
 * holder, and release does the same as clearItems.
 */
package div;

import java.util.ArrayList;
import java.util.List;

import model.Item;
import store.ItemStore;

final class ItemListHolder implements ItemStore {

    private final ArrayList items = new ArrayList();

    public ItemListHolder() {
    }

    /**
     * Returns a mutable reference to the internal list of items
     */
    @Override
    public final List getItems() {
        return items;
    }

    @Override
    public final void clearItems() {
        androidx.activity.result.a_2.b(this);
    }

    @Override
    public final void release() {
        clearItems();
    }

    @Override
    public final void addItem(Item entry) {
        androidx.activity.result.a_2.a(this, entry);
    }
}
