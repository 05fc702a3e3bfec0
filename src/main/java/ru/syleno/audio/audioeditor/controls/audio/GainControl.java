/*
 * A rotary gain knob whose value, from -120 to 120 by default, drives both a rotation of the knob
 * image and a filled sector of a mask overlay. setValue clamps into the range and invalidates.
 * onDraw draws the background, then the knob rotated between -137 and 137 degrees, then the part
 * of the mask between the zero position and the current value, cut out by a path through the fixed
 * perimeter points in knobPoints. onTouchEvent turns the finger's angle around the centre into a
 * value, sets it and reports it to the listener. onMeasure keeps the view square.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import ui.controls.IntValueListener;
import ru.syleno.audio.audioeditor.R;

/**
 * Поворотный регулятор усиления.
 */
public class GainControl extends View {
    private IntValueListener listener;

    // границы шкалы
    private int minValue;
    private int maxValue;
    // текущее значение
    private int value = 0;

    private RectF bounds;

    // bitmaps
    private static Bitmap backgroundBitmap = null;
    private static Bitmap knobBitmap = null;
    /**
     * Holds 33 points on the edge of a 0–299 square. They run from near the bottom-left corner up
     * the left side (0–9), across the top (10–21) and down the right side (22–32), and the sector
     * path reaches the perimeter through them.
     */
    private float[][] knobPoints = new float[33][2];

    /**
     * The static bitmaps are decoded once, guarded only by the background image, and shared by all
     * instances.
     */
    private static Bitmap maskBitmap = null;

    /**
     * Sweep of the drawn knob in degrees: 274 in total, centred on upright.
     */
    private float minAngle = -137f;
    private float maxAngle = 137f;

    public GainControl(Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        minValue = -120;
        maxValue = -minValue;

        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_bk_wide_black);
            knobBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_knob);
            maskBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_mask);
        }
        knobPoints[0] = new float[]{16, 240};
        knobPoints[1] = new float[]{7, 221};
        knobPoints[2] = new float[]{4, 198};
        knobPoints[3] = new float[]{4, 177};
        knobPoints[4] = new float[]{0, 157};
        knobPoints[5] = new float[]{0, 135};
        knobPoints[6] = new float[]{0, 114};
        knobPoints[7] = new float[]{0, 91};
        knobPoints[8] = new float[]{0, 65};
        knobPoints[9] = new float[]{0, 35};
        knobPoints[10] = new float[]{7, 0};
        knobPoints[11] = new float[]{40, 0};
        knobPoints[12] = new float[]{71, 0};
        knobPoints[13] = new float[]{95, 0};
        knobPoints[14] = new float[]{118, 0};
        knobPoints[15] = new float[]{139, 0};
        knobPoints[16] = new float[]{162, 0};
        knobPoints[17] = new float[]{182, 0};
        knobPoints[18] = new float[]{206, 0};
        knobPoints[19] = new float[]{230, 0};
        knobPoints[20] = new float[]{260, 0};
        knobPoints[21] = new float[]{298, 0};
        knobPoints[22] = new float[]{299, 35};
        knobPoints[23] = new float[]{299, 65};
        knobPoints[24] = new float[]{299, 92};
        knobPoints[25] = new float[]{299, 112};
        knobPoints[26] = new float[]{299, 137};
        knobPoints[27] = new float[]{298, 157};
        knobPoints[28] = new float[]{299, 177};
        knobPoints[29] = new float[]{299, 200};
        knobPoints[30] = new float[]{299, 223};
        knobPoints[31] = new float[]{299, 252};
        knobPoints[32] = new float[]{299, 299};
    }

    /** Текущее значение */
    public final int getValue() {
        return value;
    }

    /**
     * Задание максимального значения.
     * @param v число
     */
    public final void setMaxValue(int v) {
        maxValue = v;
        // The range is kept non-empty by moving the other bound. For example, setMaxValue(-130)
        // with a minimum of -120 moves the minimum to -131. The current value is not re-clamped.
        if (maxValue <= minValue) {
            minValue = maxValue - 1;
        }
        this.invalidate();
    }

    /**
     * Задание минимального значения.
     * @param v число
     */
    public final void setMinValue(int v) {
        minValue = v;
        if (maxValue <= minValue) {
            maxValue = minValue + 1;
        }
        this.invalidate();
    }

    /**
     * Назначение слушателя
     */
    public final void setListener(IntValueListener l) {
        this.listener = l;
    }

    /**
     * Установка значения в пределах шкалы
     * @param v новое значение
     */
    public final void setValue(int v) {
        // Clamps to the range and redraws without notifying the listener; only touch input reports
        // changes.
        if (v < minValue) {
            v = minValue;
        }
        if (v > maxValue) {
            v = maxValue;
        }
        value = v;
        this.invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Bounds are taken from the canvas size and kept until that size changes.
        if (bounds == null || bounds.width() != canvas.getWidth() || bounds.height() != canvas.getHeight())
            bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(backgroundBitmap, null, bounds, null);
        Bitmap target = GainControl.knobBitmap;
        int minXPoint = minValue;
        int maxXPoint = maxValue;
        int v = value;
        // The knob is rotated about its own centre on a separate bitmap, and that bitmap is then
        // scaled into the view bounds. With the default range, value 0 gives -137 + 274 * 120 /
        // 240 = 0 degrees, and value 120 gives 137.
        Bitmap bmp = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.rotate(minAngle + ((maxAngle - minAngle) * (v - minXPoint)) /
                        (maxXPoint - minXPoint),
                target.getWidth() / 2, target.getHeight() / 2);
        c.drawBitmap(target, 0f, 0f, null);
        canvas.drawBitmap(bmp, null, bounds, null);

        // index and zeroPosNegative place the value and zero among the 33 perimeter points. With
        // the default range, value -60 gives index round(8.25) = 8, and because it is negative,
        // zeroPosNegative ceil(16.5) = 17. Value 60 gives index round(24.75) = 25 and
        // zeroPosNegative 16.
        int index = Math.round(33f * (value - minValue) / (maxValue - minValue));
        int zeroPosNegative = (int)(33f * (0 - minValue) / (maxValue - minValue));
        if (minValue < 0) {
            if (value < 0) {
                zeroPosNegative =
                        (int)Math.ceil(33f * (0 - minValue) / (maxValue - minValue));
            }
            // When the value maps to point 0, index is moved to the zero position and
            // zeroPosNegative is set to 0, so the fill runs from the start edge up to zero.
            if (index == 0) {
                index = Math.round(33f * (0 - minValue) / (maxValue - minValue));
                zeroPosNegative = 0;
            }
        }
        // When 0 lies outside the range, both indices are held within the 33 points.
        zeroPosNegative = Math.max(0, Math.min(33, zeroPosNegative));
        index = Math.min(33, index);
        Bitmap firstMask = GainControl.maskBitmap;
        if (index > 0) {
            Paint cpPaint = new Paint();

            cpPaint.setColor(Color.BLACK);
            // контур заливаемого сектора шкалы
            Path toClip = new Path();
            toClip.moveTo(0, 300);
            toClip.lineTo(150, 300);
            toClip.lineTo(150, 150);
            toClip.lineTo(knobPoints[index - 1][0], knobPoints[index - 1][1]);
            // With zeroPosNegative at 0, the path returns to the start along the edge through
            // whichever top corners lie in between, so the fill covers the scale from its start to
            // the value.
            if (zeroPosNegative == 0) {
                if (index > 21) {
                    toClip.lineTo(299, 0);
                    toClip.lineTo(0, 0);
                    toClip.lineTo(0, 299);
                } else if (index > 10) {
                    toClip.lineTo(0, 0);
                    toClip.lineTo(0, 299);
                } else {
                    toClip.lineTo(0, 299);
                }
            } else {
                // Otherwise the path continues from the value point through a corner to the zero
                // point and back through the centre to the start. The segments to the start are
                // traced twice in opposite directions, so only the wedge between the value and
                // zero is filled.
                if (zeroPosNegative >= 21) {
                    toClip.lineTo(299, 0);
                    toClip.lineTo(knobPoints[zeroPosNegative - 1][0], knobPoints[zeroPosNegative - 1][1]);
                    toClip.lineTo(150, 150);
                    toClip.lineTo(150, 300);
                    toClip.lineTo(0, 299);
                } else if (zeroPosNegative >= 10) {
                    // With zero on the top edge, the corner on the value's side is used. For -60
                    // (index 8, zero 17) the path runs from point 7 at (0, 91) through (0, 0) to
                    // point 16 at (162, 0).
                    if (index > 16) {
                        toClip.lineTo(299, 0);
                    } else {
                        toClip.lineTo(0, 0);
                    }
                    toClip.lineTo(knobPoints[zeroPosNegative - 1][0],
                            knobPoints[zeroPosNegative - 1][1]);
                    toClip.lineTo(150, 150);
                    toClip.lineTo(150, 300);
                    toClip.lineTo(0, 299);
                } else {
                    toClip.lineTo(0, 299);
                    toClip.lineTo(knobPoints[zeroPosNegative - 1][0],
                            knobPoints[zeroPosNegative - 1][1]);
                    toClip.lineTo(150, 150);
                    toClip.lineTo(150, 300);
                    toClip.lineTo(0, 299);
                }
            }
            Bitmap firstClipped =
                    Bitmap.createBitmap(
                            firstMask.getWidth(),
                            firstMask.getHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(firstClipped);
            // The path is filled in opaque black, then the mask is drawn with SRC_IN, which keeps
            // mask pixels only where the path was filled; the result is scaled to the view bounds.
            canvas1.drawPath(toClip, cpPaint);
            cpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas1.drawBitmap(firstMask, null, new Rect(0, 0,
                    firstMask.getWidth(), firstMask.getHeight()), cpPaint);
            canvas.drawBitmap(firstClipped, null, bounds, null);
        }
    }

    @Override
    protected final void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        super.onMeasure(wMeasureSpec, hMeasureSpec);
        // The height is set equal to the measured width, so the view is always square.
        int dimension = getMeasuredWidth();
        setMeasuredDimension(dimension, dimension);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // A disabled control returns false, leaving the touch to other handlers.
        if (!this.isEnabled()) { return false; }
        getParent().requestDisallowInterceptTouchEvent(true);
        final float xc = ev.getX();
        final float yc = ev.getY();
        int minXPoint = minValue;
        int maxXPoint = maxValue;
        // вычисляем угол поворота указателя
        double dAngle = 0;
        double rightAngle = 3 * Math.PI / 2;
        int value;
        double deltaHeight;
        double deltaWidth;
        double sSide;
        double pFirst;
        float viewWidth = getWidth() , viewHeight = getHeight();
        // Each quadrant takes asin of the opposite side over the distance to the centre and adds
        // an offset. This gives a clockwise angle of 0 at the lower-left diagonal, π/4 at the
        // left, 3π/4 at the top, 5π/4 at the right and 3π/2 at the lower-right diagonal.
        if (xc <= viewWidth / 2) {
            // левая половина
            if (yc >= viewHeight / 2) {
                deltaHeight = Math.pow(viewWidth / 2.0 - xc, 2);
                deltaWidth = Math.pow(yc - viewHeight / 2.0, 2);
                sSide = viewHeight / 2.0;
                pFirst = yc;
                dAngle = Math.asin((sSide - pFirst) / Math.sqrt(deltaWidth + deltaHeight));
            } else {
                deltaHeight = Math.pow(viewWidth / 2.0 - xc, 2);
                sSide = viewHeight / 2.0 - yc;
                deltaWidth = Math.pow(sSide, 2);
                dAngle = Math.asin(sSide / Math.sqrt(deltaWidth + deltaHeight));
            }
            dAngle += Math.PI / 4;
        } else if (xc > viewWidth / 2) {
            // правая половина
            if (yc >= viewHeight / 2) {
                deltaHeight = Math.pow(xc - viewWidth / 2.0, 2);
                sSide = yc - viewHeight / 2.0;
                deltaWidth = Math.pow(sSide, 2);
                dAngle += Math.asin(sSide / Math.sqrt(deltaWidth + deltaHeight));
                dAngle += 5 * Math.PI / 4;
            } else {
                deltaHeight = Math.pow(xc - viewWidth / 2.0, 2);
                deltaWidth = Math.pow(viewHeight / 2.0 - yc, 2);
                sSide = xc - viewWidth / 2.0;
                dAngle = Math.asin(sSide / Math.sqrt(deltaWidth + deltaHeight));
                dAngle += Math.PI / 2 + Math.PI / 4;
            }
        }
        // перевод угла в значение шкалы
        dAngle = (((dAngle) * (maxXPoint - minXPoint)) / ((rightAngle)));
        value = (int)dAngle + minXPoint;
        // не меньше положения начальной точки
        if (value < minXPoint) {
            value = minXPoint;
        }
        // не больше максимального значения
        if (value > maxXPoint) {
            value = maxXPoint;
        }
        // устанавливаем значение
        setValue(value);
        // The listener receives the clamped value stored by setValue on every touch event,
        // including down and up.
        if (listener != null) {
            listener.onValueChanged(this.value);
        }
        return true;
    }
}
