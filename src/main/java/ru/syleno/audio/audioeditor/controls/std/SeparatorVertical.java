/*
 * Draws a thin vertical divider, 2dp wide, from one bitmap decoded once and shared by all
 * instances. onDraw cuts the image into a 30-pixel top strip, a middle and a 30-pixel bottom
 * strip. It draws the caps 30dp tall at each end and stretches the middle over the height between
 * them, so the ends keep their proportions at any length.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import ru.syleno.audio.audioeditor.R;

public class SeparatorVertical extends View {

    /**
     * Static, so one decode serves every vertical separator.
     */
    private static Bitmap image;

    /**
     * Field initialisers run after super(context, attrs), which is why getContext can be used
     * here.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;

    private int inset = 30;

    @Override
    protected final void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(image,
                new Rect(
                        0,
                        0,
                        image.getWidth(),
                        inset),
                new RectF(0,
                        0,
                        canvas.getWidth(),
                        inset*density
                ), null);
        // The middle strip runs between the two insets in the bitmap and fills the view height
        // minus both dp caps; height 200 at density 2 gives a middle of 200 - 120 = 80 pixels.
        canvas.drawBitmap(image,
                new Rect(
                        0,
                        inset,
                        image.getWidth(),
                        image.getHeight()-inset),
                new RectF(0,
                        inset*density,
                        canvas.getWidth(),
                        canvas.getHeight()-inset*density
                ), null);

        canvas.drawBitmap(image,
                new Rect(
                        0,
                        image.getHeight()-inset,
                        image.getWidth(),
                        image.getHeight()),
                new RectF(0,
                        canvas.getHeight()-inset*density,
                        canvas.getWidth(),
                        canvas.getHeight()
                ), null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = Math.round(2*density);
        // Width is fixed at 2dp, rounded; the height comes from super.onMeasure.
        setMeasuredDimension(w,getMeasuredHeight());
    }

    public SeparatorVertical(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        if (image==null)
        {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.separator_vertical);
        }
    }
}
