package app.selector;

/**
 * Tells the group's listener about a click, reporting the group's selected index, which the click looked up again.
 */
final class DeferredSelect implements Runnable {
    final ItemClickListener listener;

    DeferredSelect(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        ItemClickListener click = this.listener;
        ChipGroup group = click.container;
        // The listener is read when this runs, not when it was posted.
        SelectionListener sel = ChipGroup.getListener(group);
        sel.onItemSelected(group.getSelectedIndex());
    }
}
