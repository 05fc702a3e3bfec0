/*
 * Draws a vertical divider line that is one density unit wide by stretching a shared bitmap
 * resource over the height passed to the constructor.
 */
package editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import ru.syleno.audio.audioeditor.R;

final class Divider extends View{

    int height;

    /**
     * Decoded only while still null, so all Divider instances share one bitmap.
     */
    static Bitmap icon = null;

    private final float density = getResources().getDisplayMetrics().density;

    public Divider(Context context, int height) {
        super(context);
        this.height = height;

        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.divider);
        }

        // Width is density rounded, e.g. density 2.75 gives 3 px; height is the caller's pixel
        // count.
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(density),height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rect stretches the whole bitmap into the destination.
        canvas.drawBitmap(icon, null, new Rect(0,0,Math.round(density),height), null);
    }
}
