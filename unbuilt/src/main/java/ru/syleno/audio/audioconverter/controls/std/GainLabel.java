/*
 * A text view that paints a shared background bitmap behind centered text with about 1 dp of
 * padding on each side.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import ru.syleno.free.audio.converter.R;

public class GainLabel extends android.support.v7.widget.d {
    /**
     * Field initializers run before the constructor body, so density is ready when initBackground
     * uses it.
     */
    private float density = getResources().getDisplayMetrics().density;
    private static Bitmap background;

    public GainLabel(Context context) {
        super(context);
        initBackground();
    }

    public GainLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public GainLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        // Static, so the background is decoded on first construction and shared by every label.
        if (background == null) {
            background = BitmapFactory.decodeResource(getResources(), R.drawable.gain_tv_bg);
        }
        setTextColor(Color.parseColor(""));
        setGravity(17);
        // One dp per side, rounded; with density 1.5 that is 2 px.
        setPadding(Math.round(density), Math.round(density), Math.round(density), Math.round(density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes down before super.onDraw so the text is painted on top of it.
        android.support.v4.e.a_2.a(this, canvas, background, 6);
        super.onDraw(canvas);
    }
}
