/*
 * Vertical slider holding an integer value between minValue and maxValue, fixed at -10 and 10,
 * with the top as the maximum. Touches set the value from the finger's height. A move keeps the
 * pressed look, and a release clamps the value, restores the normal look and fires the view's
 * click listener. onDraw tiles a background and draws the thumb as a stretched nine-patch at a
 * height derived from value, picking the normal, pressed or disabled bitmap by state.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

public class SeekBarVertical extends View {
    private int value = 0;
    private int minValue = -10;
    private int maxValue = 10;
    /**
     * Both bitmap fields are static, so all instances share them. Each is decoded once, by the
     * first instance that finds it null.
     */
    private static Bitmap[] thumbBitmaps;
    private static Bitmap backgroundBitmap;
    // 1 = normal, 2 = pressed, 3 = disabled
    private int state;
    private final float density;

    public SeekBarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = getResources().getDisplayMetrics().density;

        setWillNotDraw(false);

        if (backgroundBitmap == null)
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_vertical_background);

        if (thumbBitmaps == null)
            thumbBitmaps = new Bitmap[] {
                    BitmapFactory.decodeResource(getResources(), R.drawable.seek_vertical_thumb),
                    BitmapFactory.decodeResource(getResources(), R.drawable.seek_vertical_thumb_pressed),
                    BitmapFactory.decodeResource(getResources(), R.drawable.seek_vertical_thumb_disabled)
            };

        state = 1;
        minValue = -10;
        invalidate();
        maxValue = 10;
        invalidate();
        value = 0;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int i = 0;
        // state 2 selects bitmap 1 (pressed) and state 3 selects bitmap 2 (disabled). State 1, or
        // any other value, selects bitmap 0.
        switch ((state - 1))
        {
            case 1:
                i = 1;
                break;
            case 2:
                i = 2;
                break;
            default:
                i = 0;
        }

        DivUtils.drawBorderTiles((View)this, canvas, backgroundBitmap, 10);
        Bitmap bmp = thumbBitmaps[i];
        // Integer math maps value to the thumb's top: j = (value + minValue)·(H − t)/(maxValue −
        // minValue), where t is the normal bitmap's height, and k = −j. With H = 200 and t = 40,
        // value 10 gives k = 0 (top), 0 gives 80 and −10 gives 160 = H − t (bottom).
        int j = (value + minValue)*(getHeight()-thumbBitmaps[0].getHeight())/(maxValue - minValue);
        int k = (int) ((float) (-j));

        // the thumb is drawn as a nine-patch from 9 px corner tiles
        int i1 = Math.round(35*density);
        // The drawn thumb is i1 = 35 dp tall whatever the bitmap's height, while its travel above
        // uses the bitmap height. Corners keep their 9 px size, and edges and centre stretch to
        // the view width and to i1. The destination is inset 1 px at the left, right, top and
        // bottom.
        Rect rect1 = new Rect(0, 0, 9, 9);
        Rect rect2 = new Rect(1, k + 1, 9, k + 9);
        canvas.drawBitmap(bmp, rect1, rect2, null);
        Rect rect4 = new Rect(9, 0, bmp.getWidth() - 9, 9);
        Rect rect5;
        rect5 = new Rect(9, k + 1, this.getWidth() - 9,  k + 9);
        canvas.drawBitmap(bmp, rect4, rect5, null);
        Rect rect7 = new Rect(bmp.getWidth() - 9, 0, bmp.getWidth(), 9);
        Rect rect8;
        rect8 = new Rect(this.getWidth() - 9, k + 1, this.getWidth() - 1, k + 9);
        canvas.drawBitmap(bmp, rect7, rect8, null);
        Rect rect10 = new Rect(bmp.getWidth() - 9, 9, bmp.getWidth(), bmp.getHeight() - 9);
        Rect rect11;
        rect11 = new Rect(this.getWidth() - 9, k + 9, this.getWidth() - 1, k + i1 - 9);
        canvas.drawBitmap(bmp, rect10, rect11, null);
        Rect rect13 = new Rect(bmp.getWidth() - 9, bmp.getHeight() - 9, bmp.getWidth(), bmp.getHeight());
        Rect rect14;
        rect14 = new Rect(this.getWidth() - 9, k + i1 - 9, this.getWidth() - 1, k + i1 - 1);
        canvas.drawBitmap(bmp, rect13, rect14, null);
        Rect rect16 = new Rect(9, bmp.getHeight() - 9, bmp.getWidth() - 9, bmp.getHeight());
        Rect rect17;
        rect17 = new Rect(9, k + i1 - 9, this.getWidth() - 9, k + i1 - 1);
        canvas.drawBitmap(bmp, rect16, rect17, null);
        Rect rect19 = new Rect(0, bmp.getHeight() - 9, 9, bmp.getHeight());
        Rect rect20;
        rect20 = new Rect(1, k + i1 - 9, 9, k + i1 - 1);
        canvas.drawBitmap(bmp, rect19, rect20, null);
        Rect rect22 = new Rect(0, 9, 9, bmp.getHeight() - 9);
        Rect rect23;
        rect23 = new Rect(1, k + 9, 9, k + i1 - 9);
        canvas.drawBitmap(bmp, rect22, rect23, null);
        Rect rect25 = new Rect(9, 9, bmp.getWidth() - 9, bmp.getHeight() - 9);
        Rect rect26;
        rect26 = new Rect(9, k + 9, this.getWidth() - 9, k + i1 - 9);
        canvas.drawBitmap(bmp, rect25, rect26, null);

    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sets the width through the layout params to 22 × density, e.g. 44 px at density 2. The
        // layout params must already exist.
        getLayoutParams().width = Math.round(22*density);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isEnabled())
        {
            // Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. A down only shows the
            // pressed thumb; the value changes on move and up.
            switch (event.getAction())
            {
                case 0:
                    this.state = 2;
                    break;
                case 1:
                    this.state = 1;
                    // y maps linearly from |minValue| at the top, then the result is clamped. With
                    // H = 200, y = 50 gives round(−5 + 10) = 5. A finger above the view gives a
                    // negative y and a value past 10, which clamps to 10.
                    this.value = Math.round(-(event.getY() * (this.maxValue - this.minValue) / getHeight()) + Math.abs(this.minValue));
                    this.invalidate();
                    if (this.value > this.maxValue)
                        this.value = this.maxValue;
                    if (this.value < this.minValue)
                        this.value = this.minValue;
                    // The OnClickListener, if one is set, runs only on release, after the value
                    // has been clamped.
                    this.callOnClick();
                    break;
                case 2:
                    this.state = 2;
                    this.value = Math.round(-(event.getY() * (this.maxValue - this.minValue) / getHeight()) + Math.abs(this.minValue));
                    this.invalidate();
                    if (this.value > this.maxValue)
                        this.value = this.maxValue;
                    if (this.value < this.minValue)
                        this.value = this.minValue;
                    break;
                default:
                    break;
            }

            // Every event on an enabled view, whatever its action, triggers a redraw and is
            // consumed. A disabled view consumes none.
            this.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // state 1 is the normal look and 3 the disabled look; a press sets 2 from onTouchEvent.
        super.setEnabled(enabled);
        if (enabled)
            state = 1;
        else
            state = 3;
    }
}
