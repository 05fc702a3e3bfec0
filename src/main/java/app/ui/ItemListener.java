package app.ui;

/**
 * An action on one playlist row (menu item, swipe).
 */
public interface ItemListener {
    void onItemAction(PlaylistItemView row);
}
