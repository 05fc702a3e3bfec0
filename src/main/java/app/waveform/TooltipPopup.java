/*
 * Builds a PopupWindow whose content is a LinearLayout 40 dp tall holding one PopupLabel, with 8
 * dp side and 4 dp top and bottom padding at 70% opacity. The label is given this object and reads
 * its context from it, which is why the fields are visible within the package.
 */
package app.waveform;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class TooltipPopup {

    protected Context context;

    protected PopupWindow popup;

    protected LinearLayout container;

    protected PopupLabel label;

    protected float density;

    public TooltipPopup(final Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.container = new LinearLayout(this.context);
        this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(40.0F * density)));
        this.label = new PopupLabel(this, this.context);
        this.label.setText("Simple Text");
        this.label.setPadding(Math.round(8.0F * density), Math.round(4.0F * density), Math.round(8.0F * density), Math.round(4.0F * density));
        this.container.addView(this.label);
        this.popup = new PopupWindow(this.context);
        this.popup.setContentView(this.container);
        // A null background leaves only the label's own tiled bitmap visible.
        this.popup.setBackgroundDrawable(null);
        this.label.setAlpha(0.7F);
    }

}
