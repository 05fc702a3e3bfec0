/*
 * Draws a horizontal strip of tick marks that slide under the finger and reports drag steps, in
 * dp, to a PageSelectionListener. A down or up event resets the drag anchors and reports 0. Each
 * move reports the dp moved since the last reported position and stores the total drag since the
 * anchor in offset, which onDraw uses to shift the ticks. Disabled views draw with the disabled
 * bitmaps and ignore touches.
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
import pager.listener.PageSelectionListener;
import ru.syleno.audio.audioeditor.R;

public class PositionSliderHorizontal extends View {
    private Context context;
    private int tickSpacing = 9;
    /**
     * The four bitmaps are static and shared by all instances. The first instance decodes them,
     * since the check looks only at thumbBitmap.
     */
    private static Bitmap thumbBitmap;
    private static Bitmap tickBitmap;
    private static Bitmap disabledThumbBitmap;
    private static Bitmap disabledTickBitmap;
    private float density;
    private int offset;
    private float lastTouchX;
    private PageSelectionListener listener;
    private float startTouchX;

    public PositionSliderHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        if (thumbBitmap == null)
        {
            thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.position_thumb);
            tickBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.position_tick);
            disabledThumbBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.position_thumb_disabled);
            disabledTickBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.position_tick_disabled);
        }

        this.offset = 0;
        this.density = this.context.getResources().getDisplayMetrics().density;
    }

    public final void setListener(PageSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bmp = thumbBitmap;
        if (!this.isEnabled())
            bmp = disabledThumbBitmap;
        DivUtils.drawBorderTiles((View)this, canvas, bmp, 4);
        int k = this.offset;
        bmp = tickBitmap;
        if (!this.isEnabled())
            bmp = disabledTickBitmap;
        // Offsets larger than 7 in size are reduced modulo the 9 px spacing and keep their sign:
        // 12 becomes 3, −20 becomes −2, and 7 stays 7.
        if (Math.abs(k) > this.tickSpacing-2)
            k = k % this.tickSpacing;
        // Ticks are 2 px wide and start at 4 + k. With k = 3 they fall at x = 7, 16, 25 … and stop
        // before width − 8 − k.
        int l = 4;
        for (l += k; l < this.getWidth() - 8 - k; l += this.tickSpacing)
        {
            Rect rect = new Rect(l, 3, l+2, this.getHeight() - 3);
            canvas.drawBitmap(bmp, null, rect, null);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled())
            return false;
        // This runs for every event on an enabled view, so the parent cannot take over the
        // gesture. getParent() must not be null here.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        PageSelectionListener pageSelectionListener;

        switch (event.getAction())
        {
            // Actions 0, 1 and 2 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE. Down
            // and up both move the anchors to the touch point and report 0, while offset keeps its
            // value until the next move.
            case 0:
                lastTouchX = event.getX();
                startTouchX = event.getX();
                pageSelectionListener = this.listener;
                if (pageSelectionListener != null)
                    pageSelectionListener.onPageSelected(0);
                break;
            case 1:
                lastTouchX = event.getX();
                startTouchX = event.getX();
                pageSelectionListener = this.listener;
                if (pageSelectionListener != null)
                    pageSelectionListener.onPageSelected(0);
                break;
            case 2:
                // offset is the total drag since the last down or up, and delta is the movement
                // since the previous event, both rounded to dp. At density 2, a 7 px move gives 4.
                // A move under half a dp reports 0 and is carried over into the next move.
                offset = Math.round((event.getX() - startTouchX)/density);
                int delta = Math.round((event.getX() - lastTouchX)/density);
                pageSelectionListener = this.listener;
                if (pageSelectionListener != null)
                    pageSelectionListener.onPageSelected(delta);
                this.invalidate();
                lastTouchX += delta * density;
                break;
            // Any other action, such as a cancel, returns false and does not notify the listener.
            default:
                return false;
        }

        return true;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws so onDraw picks the bitmaps that match the new enabled state.
        this.invalidate();
    }
}
