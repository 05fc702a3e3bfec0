/*
 * Called by DeferredSelect with the group's selected index after an item click.
 */
package app.selector;

public interface SelectionListener {
    void onItemSelected(int index);
}
