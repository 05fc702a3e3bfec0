/*
 * Toggles the drop-down's popup on each click. It sizes the popup to the chip panel's natural
 * height plus 6 density units, capped at two thirds of the screen height. It then either dismisses
 * an open popup, or re-enables the panel's items and shows the popup anchored below the button.
 */
package editor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

final class DropDownClickListener implements View.OnClickListener {
    final DropDown dropDown;
    final PopupWindow window;
    DropDownClickListener(DropDown dropDown, PopupWindow window) {
        this.dropDown = dropDown;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        float density = dropDown.getResources().getDisplayMetrics().density;
        // measure(0,0) passes UNSPECIFIED specs, so the panel reports its full unclipped height.
        DropDown.getItemPanel(dropDown).measure(0,0);
        int maxHeight = Math.round(6 * density) + DropDown.getItemPanel(dropDown).getMeasuredHeight();
        float chipWidth = dropDown.getMeasuredWidth();
        float screenHeight = dropDown.getResources().getDisplayMetrics().heightPixels;
        // Example: on a 1920 px tall screen the cap is round(1267.2) = 1267 px, so a 1500 px list
        // is cut to 1267 and scrolls.
        if (maxHeight > screenHeight *0.66f) {
            window.setHeight(Math.round(dropDown.getResources().getDisplayMetrics().heightPixels*(0.66f)));
        } else {
            window.setHeight(maxHeight);
        }

        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        DropDown.getItemPanel(dropDown).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        DropDown.getItemPanel(dropDown).requestLayout();
        if (window.isShowing()) {
            window.dismiss();
        } else {
            DropDown.addItemsToPanel(dropDown);
            DropDown.refreshItems(dropDown);
            window.showAsDropDown(dropDown, 0, 0);
        }
    }
}
