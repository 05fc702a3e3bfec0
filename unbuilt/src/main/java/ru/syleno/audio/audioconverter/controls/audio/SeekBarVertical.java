/*
 * A vertical slider holding an integer value from minValue to maxValue (-10 to 10 after initView),
 * with the maximum at the top. Touches set the value from the finger's y on each move and on
 * release and clamp it; on release the click listeners fire through callOnClick. The thumb is one
 * of three shared bitmaps chosen by thumbState, stretched as a nine-slice to the view width and 35
 * dp tall. Thumb and background bitmaps are static and decoded only while still null.
 */
package ru.syleno.audio.audioconverter.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ru.syleno.free.audio.converter.R;

public class SeekBarVertical
        extends View {
    private static Bitmap backgroundBitmap;
    /**
     * Decoded in the order up, down, disabled; onDraw picks one by index 0 to 2.
     */
    private static Bitmap[] thumbBitmaps;
    private final float density = getResources().getDisplayMetrics().density;
    private int value = 0;
    private int minValue = -10;
    private int maxValue = 10;
    /**
     * Holds a LabelModeMap constant, which onDraw maps through ThumbStateSwitchMap.stateCases to a
     * bitmap index.
     */
    private int thumbState;

    public SeekBarVertical(Context context) {
        super(context);
        initView();
    }

    public SeekBarVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // Converts a touch y coordinate into a slider value
    private int positionToValue(float pos) {
        // Maps y linearly so the top is the maximum: with range 20 and height 200, y 0 gives 10, y
        // 100 gives 0 and y 200 gives -10. The offset is |minValue|, so this holds only while
        // minValue = -maxValue. Touches outside the view give out-of-range values, which the
        // callers clamp.
        float r = maxValue - minValue;
        float p = getHeight();
        float val = (-r * pos) / p;
        return Math.round((Math.abs(minValue)) + val);
    }

    private void initView() {
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.eqslidervert_background
            );
        }
        if (thumbBitmaps == null) {
            thumbBitmaps = new Bitmap[]{
                    BitmapFactory.decodeResource(getResources(), R.drawable.eqslidervert_btn_up),
                    BitmapFactory
                            .decodeResource(
                                    getResources(), R.drawable.eqslidervert_btn_down
                            ), BitmapFactory
                    .decodeResource(getResources(), R.drawable.eqslidervert_btn_disabled)
            };
        }
        thumbState = LabelModeMap.RELEASED;
        minValue = -10;
        invalidate();
        maxValue = 10;
        invalidate();
        setValue(0);
    }

    /**
     * Stores the value without clamping; onTouchEvent clamps afterwards, and its final invalidate
     * redraws with the clamped value.
     */
    private void setValue(int newValue) {
        value = newValue;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        int thumbIndex;

        // Case results 1, 2 and 3 pick bitmaps 0, 1 and 2, and any other result falls back to the
        // first. The array is read at thumbState - 1, so thumbState must be at least 1.
        switch (ThumbStateSwitchMap.stateCases[thumbState - 1]) {
            case 1:
                thumbIndex = 0;
                break;
            case 2:
                thumbIndex = 1;
                break;
            case 3:
                thumbIndex = 2;
                break;
            default:
                thumbIndex = 0;
                break;
        }

        android.support.v4.e.a_2.a(this, canvas, backgroundBitmap, 10);
        Bitmap bp = thumbBitmaps[thumbIndex];
        // Thumb top in px: -(value + minValue) * (height - thumb bitmap height) / range, in
        // integer arithmetic, so the division truncates before the casts. With height 200, a 40 px
        // bitmap and range -10..10, value 10 gives 0, value 0 gives 80 and value -10 gives 160.
        int valY = (int) (float) -((value + minValue) * (getHeight() - thumbBitmaps[0].getHeight()) / (
                maxValue - minValue
        ));
        // Drawn thumb height, 35 dp, e.g. 70 px at density 2.
        int height = Math.round(35 * density);
        // Nine-slice: the source's 9 px corners go to fixed 8 px cells, edges stretch along one
        // axis, and the centre fills the rest. Pieces are drawn top-left, top, top-right, right,
        // bottom-right, bottom, bottom-left, left, centre, inset 1 px from each side.
        canvas.drawBitmap(bp, new Rect(0, 0, 9, 9),
                          new Rect(1, valY + 1, 9, valY + 9), null
        );
        canvas.drawBitmap(bp, new Rect(9, 0, bp.getWidth() - 9, 9),
                          new Rect(9, valY + 1, getWidth() - 9, valY + 9), null
        );
        canvas.drawBitmap(bp, new Rect(bp.getWidth() - 9, 0, bp.getWidth(), 9),
                          new Rect(getWidth() - 9, valY + 1, getWidth() - 1, valY + 9), null
        );
        canvas.drawBitmap(bp, new Rect(bp.getWidth() - 9, 9, bp.getWidth(), bp.getHeight() - 9),
                          new Rect(getWidth() - 9, valY + 9, getWidth() - 1, valY + height - 9), null
        );
        canvas.drawBitmap(bp, new Rect(bp.getWidth() - 9, bp.getHeight() - 9, bp.getWidth(), bp.getHeight()),
                          new Rect(getWidth() - 9, valY + height - 9, getWidth() - 1, valY + height - 1), null
        );
        canvas.drawBitmap(bp, new Rect(9, bp.getHeight() - 9, bp.getWidth() - 9, bp.getHeight()),
                          new Rect(9, valY + height - 9, getWidth() - 9, valY + height - 1), null
        );
        canvas.drawBitmap(bp, new Rect(0, bp.getHeight() - 9, 9, bp.getHeight()),
                          new Rect(1, valY + height - 9, 9, valY + height - 1), null
        );
        canvas.drawBitmap(bp, new Rect(0, 9, 9, bp.getHeight() - 9),
                          new Rect(1, valY + 9, 9, valY + height - 9), null
        );
        canvas.drawBitmap(bp, new Rect(9, 9, bp.getWidth() - 9, bp.getHeight() - 9),
                          new Rect(9, valY + 9, getWidth() - 9, valY + height - 9), null
        );
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams p = getLayoutParams();
        // Sets the layout width to 22 dp after measuring; the size measured for this pass stays
        // what super chose.
        p.width = Math.round(11 * 2 * density);
    }

    /**
     * While enabled, every event is consumed so the view gets the whole gesture. Down only shows
     * the pressed thumb and move updates the value. Up releases the thumb, sets the final clamped
     * value, then calls callOnClick so click listeners read it. When disabled, nothing is handled.
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (isEnabled()) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    thumbState = LabelModeMap.PRESSED;
                    break;
                case MotionEvent.ACTION_UP:
                    thumbState = LabelModeMap.RELEASED;
                    setValue(positionToValue(e.getY()));
                    if (value > maxValue) {
                        value = maxValue;
                    }
                    if (value < minValue) {
                        value = minValue;
                    }
                    callOnClick();
                    break;
                case MotionEvent.ACTION_MOVE:
                    thumbState = LabelModeMap.PRESSED;
                    setValue(positionToValue(e.getY()));
                    if (value > maxValue) {
                        value = maxValue;
                    }
                    if (value < minValue) {
                        value = minValue;
                    }
                    break;
            }
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches the thumb image for the new state; no redraw is requested here.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            thumbState = LabelModeMap.RELEASED;
        } else {
            thumbState = LabelModeMap.DISABLED;
        }
    }
}
