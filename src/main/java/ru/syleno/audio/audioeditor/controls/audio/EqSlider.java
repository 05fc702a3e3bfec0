/*
 * A vertical equalizer fader with values from -60 to 60. onDraw paints a track, tick marks every
 * 15 units, and a knob with a handle at the height for the current value, and it records the
 * knob's vertical span. onTouchEvent uses that recorded span to decide whether a press grabs the
 * knob. It then maps the finger's height to a value through valueAt and passes it to setValue,
 * which notifies the listener and redraws. The bitmaps are static, so all sliders share one
 * decoded set.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.pkg.DivUtils;
import ui.controls.IntValueListener;
import ru.syleno.audio.audioeditor.R;

/**
 * Слайдер для интерфейса эквалайзера.
 */
public class EqSlider extends View {
    // границы и текущее значение
    private int minValue = -60;
    private int maxValue = 60;
    private int value = 0;
    /**
     * pressed selects the active knob and handle images; dragging records whether the last press
     * landed on the knob.
     */
    private boolean pressed = false;
    private int tickStep = 15; // шаг отметок
    private Paint linePaint;
    private Paint tickPaint;
    private boolean dragging = false;
    /**
     * Top and bottom of the knob as last drawn; both are 0 until the first onDraw.
     */
    private float touchTop;
    private float touchBottom;
    // изображения в обычном и нажатом состоянии
    private static Bitmap knobBitmaps[] = null;
    private static Bitmap handleBitmaps[] = null;
    // слушатель
    private IntValueListener listener;
    // масштаб экрана
    private float density = getContext().getResources().getDisplayMetrics().density;
    private static Bitmap trackBitmap = null;

    public EqSlider(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setMinimumHeight(Math.round(70 * density));
        this.setMinimumWidth(Math.round(40 * density));
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2f);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint = new Paint(linePaint);
        tickPaint.setStrokeWidth(1f);
        // Each static bitmap is decoded by the first slider constructed and reused by later ones.
        if (trackBitmap == null)
            trackBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_scale_2_connected);
        if (knobBitmaps == null) {
            knobBitmaps = new Bitmap[2];
            knobBitmaps[0] = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_knob_1);
            knobBitmaps[1] = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_knob_active_1);
        }
        if (handleBitmaps == null) {
            handleBitmaps = new Bitmap[2];
            handleBitmaps[0] = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_handle_1);
            handleBitmaps[1] = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.fader_handle_active_1);
        }
    }

    private int valueAt(int y) {
        // Maps a y coordinate to a value, leaving out a half-knob margin at the top and bottom so
        // the knob centre spans the whole range. With height 500 and a 50 px knob, h is 450: y =
        // 25 gives 60, y = 250 gives 0 and y = 475 gives -60. Integer division truncates, and
        // results beyond the ends are clamped.
        int h = getHeight() - Math.round(knobBitmaps[0].getHeight() * density);
        int val = (maxValue - (y - Math.round(knobBitmaps[0].getHeight() * density / 2)) *
                (maxValue - minValue) / h);
        if (val < minValue) {
            val = minValue;
        }
        if (val > maxValue) {
            val = maxValue;
        }
        return val;
    }

    /**
     * Назначение слушателя
     */
    public final void setListener(IntValueListener listener) {
        this.listener = listener;
    }

    /**
     * The value is stored unclamped, and the listener is notified on every call, including each
     * move during a drag.
     */
    public final void setValue(int v) {
        this.value = v;
        if (listener != null) {
            listener.onValueChanged(v);
        }
        this.invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = canvas.getWidth() / 2;
        // The track is drawn as a 6 dp wide strip centred on the view.
        DivUtils.drawNinePatchRects(canvas,
                trackBitmap, 3, Math.round(x - 6 * density / 2), 0,
                Math.round(6 * density), -1);
        float centerX = canvas.getWidth() / 2;
        // Tick spacing and the zero line use the same margins as valueAt, so a value of 0 lands on
        // the centre tick. In the 500/50 example, stepLength is 450 / 120 * 15 = 56.25 and
        // zeroPoint is 225 + 25 = 250.
        float stepLength = (float) (canvas.getHeight() -
                Math.round(knobBitmaps[0].getHeight() * density)) /
                (maxValue - minValue) * tickStep;
        float zeroPoint = (float) (canvas.getHeight() - Math.round(knobBitmaps[0].getHeight() * density)) /
                        (maxValue - minValue) * maxValue +
                knobBitmaps[0].getHeight() * density / 2;
        float x1 = centerX - 6 * density;
        float x2 = centerX + 6 * density;
        float x3 = x1 - 12 * density;
        float x4 = x2 + 12 * density;
        canvas.drawLine(x1, zeroPoint, x3,  zeroPoint, linePaint);
        canvas.drawLine(x2, zeroPoint, x4, zeroPoint, linePaint);
        float p = zeroPoint + stepLength;
        // The one-pixel tolerance keeps the end ticks from being lost to float rounding.
        while (p <= canvas.getHeight() - knobBitmaps[0].getHeight() / 2f * density + 1) {
            canvas.drawLine(x1, p, x3, p, tickPaint);
            canvas.drawLine(x2, p, x4, p, tickPaint);
            p += stepLength;
        }
        p = zeroPoint - stepLength;
        while (p >= knobBitmaps[0].getHeight() / 2f * density - 1) {
            canvas.drawLine(x1, p, x3, p, tickPaint);
            canvas.drawLine(x2, p, x4, p, tickPaint);
            p -= stepLength;
        }
        float bk_x1, bk_x0, bk_y1, bk_y0,
                bk_x2, bk_y2;
        // bk_x1 holds the knob's scaled width and bk_x0 its scaled height.
        bk_x1 = knobBitmaps[0].getWidth() * density;
        bk_x0 = knobBitmaps[0].getHeight() * density;
        float h_x1, h_x0, h_y0;
        h_x1 = handleBitmaps[0].getWidth() * density;
        h_y0 = handleBitmaps[0].getHeight() * density;
        bk_x2 = canvas.getWidth() / 2f;
        // bk_y2 is the knob centre, found as the inverse of valueAt: a value of 60 puts it at the
        // top margin and -60 at the bottom margin.
        bk_y2 = (canvas.getHeight() - bk_x0) / (maxValue - minValue) *
                (maxValue - value) + bk_x0 / 2;
        bk_y1 = bk_y2 - bk_x0 / 2;
        bk_y0 = bk_y1 + bk_x0;
        // The knob's drawn span is saved for the hit test in onTouchEvent.
        touchTop = bk_y1;
        touchBottom = bk_y0;
        int index = pressed ? 1 : 0;
        DivUtils.drawNinePatchRects(canvas, knobBitmaps[index],
                5, bk_x2 - bk_x1 / 2,
                bk_y1, bk_x1, bk_x0);
        // The handle is centred on the knob centre and drawn over the knob in the same pressed
        // state.
        h_x0 = bk_y2 - h_y0 / 2;
        h_x1 = bk_x2 - h_x1 / 2;
        DivUtils.drawNinePatchRects(canvas,
                handleBitmaps[index], 3, h_x1, h_x0,
                handleBitmaps[0].getWidth() * density,
                h_y0);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Stops parent containers from intercepting the gesture, so a scrolling parent does not
        // take over a drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press only grabs the knob when it falls within the knob's last drawn span. The
                // knob then jumps so that its centre follows the finger.
                if (event.getY() >= touchTop && event.getY() <= touchBottom) {
                    dragging = true;
                } else {
                    dragging = false;
                }
                pressed = dragging;
                if (dragging) {
                    setValue(valueAt((int)event.getY()));
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Moves only change the value when the press started on the knob.
                pressed = dragging;
                if (dragging) {
                    if (pressed)
                    setValue(valueAt((int)event.getY()));
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                // Cancel and up only clear the pressed look; dragging stays set until the next
                // down.
                pressed = false;
            }
            break;
            case MotionEvent.ACTION_UP: {
                pressed = false;
            }
            break;
        }
        // Every event triggers a redraw, and returning true consumes all touches, including
        // presses that miss the knob.
        invalidate();
        return true;
    }
}
