/*
 * Draws a thin horizontal divider, 2dp tall, by slicing one shared bitmap into a left cap, a
 * middle and a right cap. The 30-pixel end strips of the image are drawn 30dp wide at each end,
 * and the middle strip stretches between them, so the ends keep their shape at any width.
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

public class SeparatorHorizontal extends View
{
    private static Bitmap image;

    /**
     * Initialised after the super constructor has run, so getContext is already set.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;

    private int inset = 30;

    @Override
    protected final void onDraw(Canvas canvas)
    {
        // Source insets are in bitmap pixels and destination insets in dp; at density 2 each cap
        // covers 60 pixels.
        canvas.drawBitmap(image, new Rect(0, 0, inset, image.getHeight()), new RectF(0,0,inset*density,canvas.getHeight()), null);

        canvas.drawBitmap(image, new Rect(inset, 0, image.getWidth()-inset, image.getHeight()), new RectF(inset*density,0,canvas.getWidth()-inset*density,canvas.getHeight()), null);

        canvas.drawBitmap(image, new Rect(image.getWidth()-inset, 0, image.getWidth(), image.getHeight()), new RectF(canvas.getWidth()-inset*density,0,canvas.getWidth(),canvas.getHeight()), null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = Math.round(2*density);
        // super.onMeasure sets the width used here; only the height is overridden.
        setMeasuredDimension(getMeasuredWidth(), h);
    }

    public SeparatorHorizontal(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        if (image==null)
        {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.separator_horizontal);
        }
    }
}
