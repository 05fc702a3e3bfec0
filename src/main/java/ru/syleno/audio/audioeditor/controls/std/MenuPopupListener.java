/*
 * Carries a popup's item choice back to the button that opened it. Choosing an item stores its
 * index on the anchor, which must be a MenuButton, redraws the anchor, then dismisses the popup,
 * which must be a PopupWindow.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.view.View;
import android.widget.PopupWindow;

import app.selector.SelectionListener;

final class MenuPopupListener implements SelectionListener
{
    final View anchor;
    final Object popup;

    public MenuPopupListener(View anchor, Object popup)
    {
        this.anchor = anchor;
        this.popup = popup;
    }

    @Override
    public final void onItemSelected(int index)
    {
        MenuButton.setSelectedIndex((MenuButton) anchor, index);
        anchor.invalidate();
        ((PopupWindow) popup).dismiss();
    }
}
