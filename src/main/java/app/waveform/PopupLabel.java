/*
 * Bold black 14 sp text label that paints a tiled bitmap border behind its text, drawn by
 * DivUtils.drawBorderTiles from the popup_label_background image.
 */
package app.waveform;

import app.pkg.DivUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;
import ru.syleno.audio.audioeditor.R;

final class PopupLabel extends TextView {

    private Bitmap background;

    public PopupLabel(TooltipPopup popup, final Context context) {
        super(context);
        float density = popup.context.getResources().getDisplayMetrics().density;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the image keeps its stored pixel size instead of being scaled to the
        // screen density.
        options.inScaled = false;

        background = BitmapFactory.decodeResource(popup.context.getResources(), R.drawable.popup_label_background, options);

        this.setTextSize(14.0F);
        this.setTextColor(Color.BLACK);
        this.setTypeface(null, Typeface.BOLD);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        // The tiles are drawn before super.onDraw so the text appears on top of them.
        DivUtils.drawBorderTiles(this, canvas, background, 12);
        super.onDraw(canvas);
    }
}
