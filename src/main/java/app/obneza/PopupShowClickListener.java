/*
 * Opens the stream menu as a dropdown under the title. The menu is measured without constraints
 * and the popup sized to it plus 6 dp in pixels, for example 18 px at density 3; gravity 51 is
 * top-left.
 */
package app.obneza;

import android.view.View;

final class PopupShowClickListener implements View.OnClickListener {
   final PlayPanel owner;

   PopupShowClickListener(PlayPanel owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      PlayPanel panel = this.owner;
      int padding = Math.round(panel.getResources().getDisplayMetrics().density * 6.0F);
      PlayPanel.getStreamMenu(panel).measure(0, 0);
      PlayPanel.getPopupWindow(panel).setOutsideTouchable(true);
      PlayPanel.getPopupWindow(panel).setContentView(PlayPanel.getStreamMenu(panel));
      PlayPanel.getPopupWindow(panel).setHeight(PlayPanel.getStreamMenu(panel).getMeasuredHeight() + padding);
      PlayPanel.getPopupWindow(panel).setWidth(PlayPanel.getStreamMenu(panel).getMeasuredWidth() + padding);
      PlayPanel.getPopupWindow(panel).showAsDropDown(PlayPanel.getTitleView(panel), 0, 0, 51);
   }
}
