/*
 * Horizontal slider over the integers from min to max, in multiples of step. The value is stored
 * as stepIndex and read back as min + stepIndex*step; setValue clamps it, snaps it down and
 * notifies the change listener. Touch DOWN, MOVE and UP turn the touch x into a value through
 * xToValue, then call setValue. onDraw scales three track slices and a thumb to the fixed 25dp
 * height; these bitmaps are decoded once into static arrays that every instance shares. setMin,
 * setMax and setStep keep the range consistent and re-apply the current value.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pager.listener.PageSelectionListener;
import ru.syleno.audio.audioeditor.R;
import ui.controls.IntValueListener;

public class SeekBarHorizontal extends View
{
     /**
      * Display density, read at the end of the constructor; sizes are 25dp converted with it.
      */
     private float density;
    private Context context;

    private Paint paint;

    private RectF thumbRect;
     private int max;
    private int min;

    private RectF[] segmentRects;
    /**
     * Spacing between values; it must be nonzero, since updateSteps, xToValue and setValue divide
     * by it.
     */
    private int step;

    private PageSelectionListener seekListener;
    private IntValueListener changeListener;

    private int[] stepPositions; //for each possible value
    private int stepIndex; //index of position corresponding to current value

    private static Bitmap[] trackBitmaps; //start, middle, end when enabled, then start, middle, end when disabled
    private static Bitmap[] thumbBitmaps; //normal, pressed, disabled

    @Override
    protected final void onDraw(Canvas canvas)
    {
        Bitmap start, middle, end;

        // End caps keep the start slice's aspect ratio at the 25dp height: density 2 gives height
        // 50, and a 20 by 40 bitmap gives caps 25 wide. The middle slice stretches across the
        // rest.
        float sideLength = ( ((float)(int)(25*density)) * (float) SeekBarHorizontal.trackBitmaps[0].getWidth() ) / ((float)SeekBarHorizontal.trackBitmaps[0].getHeight());

        segmentRects[0].set(0, 0, sideLength, getHeight());
        segmentRects[1].set(sideLength, 0, getWidth()-sideLength, getHeight());
        segmentRects[2].set(getWidth()-sideLength, 0, getWidth(), getHeight());

        // Indices 0..2 are the enabled slices and 3..5 the disabled ones.
        start = isEnabled() ? SeekBarHorizontal.trackBitmaps[0] : SeekBarHorizontal.trackBitmaps[3];
        middle = isEnabled() ?  SeekBarHorizontal.trackBitmaps[1] : SeekBarHorizontal.trackBitmaps[4];
        end = isEnabled() ?  SeekBarHorizontal.trackBitmaps[2] : SeekBarHorizontal.trackBitmaps[5];

        canvas.drawBitmap(start, null, segmentRects[0], paint);
        canvas.drawBitmap(middle, null, segmentRects[1], paint);
        canvas.drawBitmap(end, null, segmentRects[2], paint);

        Bitmap thumbBitmap = null;

        if (isEnabled())
        {
            if (isPressed())
            {
                thumbBitmap = SeekBarHorizontal.thumbBitmaps[1];
            }
            else
            {
                thumbBitmap = SeekBarHorizontal.thumbBitmaps[0];
            }
        }
        else
        {
            thumbBitmap =  SeekBarHorizontal.thumbBitmaps[2];
        }

        // The thumb travels over the width minus the thumb width, in proportion to the value
        // within the range; width 300, thumb 30, range 0..10 and value 5 give a left edge of
        // 270/10*5 = 135.
        int value = getValue();
        float t;

        t = ( (float)(getWidth() - getThumbWidth()) / (float) (max-min)) * (value-min);
        thumbRect.set(t, 0, t+getThumbWidth(), getHeight());

        canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
    }

    public final void updateSteps()
    {
        // The number of positions is range/step plus one: 0..10 with step 1 gives 11, and with
        // step 3 gives 13/3 = 4 (0, 3, 6, 9). The division is on ints, so Math.round receives an
        // already truncated value.
        int valueRange = (max-min) + step;

        int count = Math.round( (valueRange) / step );

        stepPositions = new int[count];

        //find positions for current width and values

        for (int i = 0; i < stepPositions.length; i++)
        {
            // Positions are spaced evenly across the width minus twice the height, with index 0 at
            // 0 and the last at the end of that span.
            int scaleWidth =  (getWidth() - getHeight() * 2);
            int p = Math.round((float)(scaleWidth) / (float)(stepPositions.length-1) * (float)(i));
            stepPositions[i] = p;
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed here because the positions depend on the laid-out width, which is zero when
        // the constructor runs.
        updateSteps();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at 25dp, truncated to int; width follows the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) ((float)(25)*density));
    }

    private int xToValue(int x)
    {
        // Splits the full width into max-min+1 equal buckets. For example, width 300, range 0..10
        // and x 150 give 11*150/300 = 5. The result is then truncated to a multiple of step
        // counted from min, and clamped.
        int value = ((max-min)+1)*x / getWidth();
        value+=min;

        value = min + ((value-min)/step)*step;
        if (value>max) value=max;
        if (value<min) value=min;

        return value;
    }

    public SeekBarHorizontal(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);

        min = 0;
        max = 10;

        segmentRects = new RectF[] {new RectF(), new RectF(), new RectF(), };
        thumbRect = new RectF();

        step = 1;

        setClickable(true);

        if (trackBitmaps==null)
        {
            trackBitmaps = new Bitmap[]
                    {
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_rail_active_start),
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_rail_active_middle),
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_rail_active_end),

                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_rail_disabled_start),
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_rail_disabled_middle),
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_rail_disabled_end),
                    };
        }

        if (thumbBitmaps==null)
        {
            thumbBitmaps = new Bitmap[]
                    {
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal),
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed),
                            BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_disabled),
                    };

        }

        density = context.getResources().getDisplayMetrics().density;

        updateSteps();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {

        if (isEnabled()==false) return false;

        // Requesting the parent to not intercept the TouchEvents so as the seek bar can work properly

        getParent().requestDisallowInterceptTouchEvent(true);


        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Every DOWN and MOVE shows the pressed thumb and jumps the value to the touch
                // point, so a tap anywhere on the track moves the thumb there.
                setPressed(true);
                setValue(xToValue(Math.round(e.getX())));

                // DOWN, MOVE and UP pass the rounded touch x in pixels to the seek listener.
                if (seekListener!=null) seekListener.onPageSelected(Math.round(e.getX()));

                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                setPressed(false);
                setValue(xToValue(Math.round(e.getX())));

                if (seekListener!=null) seekListener.onPageSelected(Math.round(e.getX()));

                // callOnClick runs any OnClickListener after the final value is set, so click
                // handlers see that value.
                callOnClick();

                return true;
            }
            case MotionEvent.ACTION_MOVE:
            {
                setPressed(true);
                setValue(xToValue(Math.round(e.getX())));

                if (seekListener!=null) seekListener.onPageSelected(Math.round(e.getX()));

                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                // Cancel drops the pressed look but keeps the value reached by the last move.
                setPressed(false);
                invalidate();
                return true;
            }
        }

        return false;
    }

    private int getThumbWidth()
    {
        int w = 0;

        if (thumbBitmaps!=null)
        {
            // Thumb width follows the normal thumb bitmap's aspect ratio at the 25dp height; the
            // 1.25 factor is used only when the bitmaps are not loaded.
            w = (int) (  ((float)(int)(25*density)) * (float) thumbBitmaps[0].getWidth() / (float)thumbBitmaps[0].getHeight() );
        }
        else
        {
            w= (int) (1.25f*(float)(int)(25*density));
        }

        return w;
    }

    public final int getMax()
    {
        return max;
    }

    public final int getMin()
    {
        return min;
    }

    public final int getValue()
    {
        // Always min plus a whole number of steps, since setValue stores only the step index.
        return min+stepIndex*step;
    }

    public final void setMax(int newMax)
    {
        max = newMax;
        // When the new max falls below min, min moves to max-1. setMin's own check does not
        // re-enter, because max is not below max-1.
        if (min > newMax) setMin(newMax-1);
        updateSteps();
        // Re-applying the value clamps it into the new range and notifies the listener again.
        setValue(getValue());
    }

    public final void setMin(int newMin)
    {
        // The value is read before min changes, because getValue depends on min; with a new min of
        // 5, an old value of 3 is then clamped to 5.
        int oldValue = getValue();
        min = newMin;
        // If max would fall below the new min, max moves to min+step, keeping at least one step of
        // range.
        if (max < newMin) setMax(newMin+step);
        updateSteps();
        setValue(oldValue);
    }

    public final void setSeekListener(PageSelectionListener listener)
    {
        seekListener = listener;
    }

    public final void setChangeListener(IntValueListener listener)
    {
        changeListener = listener;
    }

    public final void setStep(int s)
    {
        // The old value is read before step changes and snapped to the new step: value 7 with new
        // step 3 from min 0 becomes 6.
        int oldValue = getValue();
        step = s;
        updateSteps();
        setValue(oldValue);
    }

    public final void setValue(int value)
    {
        if (value>max) value=max;
        if (value<min) value=min;

        // Integer division snaps down to a step. The listener below receives the clamped value
        // before snapping: with min 0 and step 3, value 7 stores index 2 (value 6) but reports 7.
        stepIndex =  (value-min)/step;

        if (changeListener!=null) changeListener.onValueChanged(value);
         updateSteps();
         invalidate();
    }

    @Override
    public final void setEnabled(boolean v)
    {
        super.setEnabled(v);
        invalidate();
    }
}
