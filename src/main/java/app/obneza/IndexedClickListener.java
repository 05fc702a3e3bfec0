/*
 * Forwards a click to a TipDialog: tag 0 calls its previous-step handler and any other tag its
 * next-step handler, so one class serves both buttons.
 */
package app.obneza;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {
   public final int tag;
   public final TipDialog target;

   public IndexedClickListener(TipDialog target, int tag) {
      this.tag = tag;
      this.target = target;
   }

   public final void onClick(View view) {
      switch(this.tag) {
      case 0:
         this.target.onPrevClicked();
         break;
      default:
         this.target.onNextClicked();
      }

   }
}
