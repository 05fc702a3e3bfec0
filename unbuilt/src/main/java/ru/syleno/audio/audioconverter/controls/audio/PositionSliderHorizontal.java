/*
 * A horizontal drag strip: touch moves become whole-dp steps reported to a PositionListener, while
 * the tick marks shift with the total drag so the strip appears to scroll. The four bitmaps are
 * static, decoded only while still null and shared by all instances. onDraw picks the normal or
 * disabled pair from isEnabled, and setEnabled redraws so the swap shows at once.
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

import ru.syleno.free.audio.converter.R;

public class PositionSliderHorizontal
        extends View {
    private static Bitmap bgBitmap;
    private static Bitmap tickBitmap;
    private static Bitmap disabledBgBitmap;
    private static Bitmap disabledTickBitmap;
    private float density;
    /**
     * Screen x up to which movement has been reported; it advances only by what was sent.
     */
    private float lastX;
    private float downX;
    private PositionListener listener;
    /**
     * Total drag since the last ACTION_DOWN, in whole dp.
     */
    private int tickOffset;
    private int tickSpacing = 9;
    private Context context;

    public PositionSliderHorizontal(Context context) {
        super(context);
        this.context = context;
        initResources();
    }

    public PositionSliderHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResources();
    }

    private void initResources() {
        if (bgBitmap == null) {
            bgBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.positionslider_bg
            );
            tickBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                      R.drawable.positionslider_tick
            );
            disabledBgBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                            R.drawable.positionslider_bg_dis
            );
            disabledTickBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                              R.drawable.positionslider_tick_dis
            );
        }
        tickOffset = 0;
        density = context.getResources().getDisplayMetrics().density;
    }

    public final void setListener(PositionListener listener) {
        this.listener = listener;
    }

    protected void onDraw(Canvas c) {
        super.onDraw(c);

        Bitmap bg = bgBitmap;
        if (!isEnabled()) {
            bg = disabledBgBitmap;
        }
        android.support.v4.e.a_2.a(this, c, bg, 4);

        int offset = tickOffset;
        Bitmap tick = tickBitmap;
        if (!isEnabled()) {
            tick = disabledTickBitmap;
        }

        int th = getWidth();
        // Offsets beyond 7 wrap modulo the spacing so the ticks repeat instead of sliding away,
        // e.g. 20 becomes 2 and -20 becomes -2 because Java's % keeps the sign. An offset of 7 or
        // less is used as is.
        if (Math.abs(offset) > tickSpacing - 2) {
            offset = offset % tickSpacing;
        }

        // Each tick is 2 px wide and inset 3 px top and bottom; the end bound moves opposite to
        // the offset.
        for (int i = offset + 4; i < getWidth() - 8 - offset; i += tickSpacing) {
            c.drawBitmap(tick, null, new Rect(i, 3, i + 2, getHeight() - 3), null);
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (isEnabled()) {
            // Stops parent containers from intercepting, so a sideways drag inside a scrolling
            // parent keeps reaching this view.
            getParent().requestDisallowInterceptTouchEvent(true);

            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = e.getX();
                    downX = e.getX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // tickOffset is the total drag since ACTION_DOWN, while diff is the movement
                    // not yet reported to the listener. Each is rounded to whole dp, so a move
                    // under half a dp reports 0 and is carried over to the next event.
                    tickOffset = Math.round((e.getX() - downX) / density);
                    int diff = Math.round((e.getX() - lastX) / density);
                    if (listener != null) {
                        listener.onPositionChanged(diff);
                    }
                    invalidate();
                    // lastX moves by the reported pixels, not the real ones. At density 2 a 5 px
                    // move rounds to 3 dp and advances lastX by 6 px, so the extra pixel is taken
                    // off the next report.
                    lastX += diff * density;
                    return true;
                default:
                    break;
            }
        }
        // Events other than down and move, and any touch while disabled, are left unhandled.
        return false;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }
}
