/*
 * A horizontal range picker whose two thumbs snap to steps + 1 positions, 0 to 10 here, with the
 * chosen indexes in selectedIndices as left then right. onDraw rebuilds both position tables from
 * the current size, then paints a three-slice track, the range strip between the thumbs and the
 * thumb bitmaps for the pressed, normal or disabled state. onTouchEvent reads those tables, so it
 * relies on a draw having run first: a press picks the thumb under the finger, moves snap it
 * through indexForPosition, and release clears the press and calls the click listener. The eight
 * bitmaps are static and decoded once for all instances.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import ru.syleno.audio.audioeditor.R;

@Deprecated
public class DoubleSeekBar extends View
{
    /**
     * Decoded together in the first constructor; the null check on trackBitmap guards the whole
     * set.
     */
    private static Bitmap rangeBitmap;
    private static Bitmap trackBitmap;
    private static Bitmap leftThumb;
    private static Bitmap rightThumb;
    private static Bitmap leftThumbPressed;
    private static Bitmap rightThumbPressed;
    private static Bitmap rightThumbDisabled;
    private static Bitmap leftThumbDisabled;
    
    /**
     * Left thumb x offsets per step; the right table holds the same offsets shifted right by the
     * view height, so at equal indexes the right thumb sits just beside the left one.
     */
    private int[] leftPositions;
    private int[] rightPositions;
    /**
     * Index 0 is the left thumb's step and index 1 the right's; onTouchEvent keeps the left one no
     * greater than the right.
     */
    private int[] selectedIndices = new int[2];
    
    private boolean rightPressed;
    private boolean leftPressed;
    
    /**
     * x of the last ACTION_DOWN, used only for hit testing.
     */
    private float touchX;
    private Bitmap rightThumbCurrent;
    private Bitmap leftThumbCurrent;
    private Context context;
    private float density;
    /**
     * The range strip is drawn only while this is true and the view is enabled.
     */
    private boolean showRange = true;
    /**
     * Number of intervals; 10 gives 11 positions per table.
     */
    private int steps;
    
    
    public DoubleSeekBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        steps = 10;
        this.selectedIndices[0] = 0;
        // Both thumbs start at the ends, index 0 and index 10.
        this.selectedIndices[1] = this.steps;
        
        if (trackBitmap == null)
        {
            trackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.double_seek_track);
            rangeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_range);
            leftThumb = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_left_thumb);
            rightThumb = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_right_thumb);
            leftThumbPressed = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_left_thumb_pressed);
            rightThumbPressed = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_right_thumb_pressed);
            leftThumbDisabled = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_left_thumb_disabled);
            rightThumbDisabled = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.double_seek_right_thumb_disabled);
        }
        
        leftThumbCurrent = leftThumb;
        rightThumbCurrent = rightThumb;
        
        density = this.context.getResources().getDisplayMetrics().density;
        Math.round(density);
    }
    

    // Returns the index of the step whose interval contains the given x position
    private int indexForPosition(int pos, boolean left)
    {
        // Returns i when table[i] <= pos <= table[i+1], the first interval winning on a boundary,
        // and the last index when pos passes the final entry. With the left table 0, 18, 36, 53,
        // ..., 178 (width 230, height 26), pos 40 gives 2, pos 18 gives 0 and pos 200 gives 10; a
        // pos left of the first entry falls through to 0.
        if (left)
        {
            for (int i = 0; i < this.leftPositions.length - 1; i++)
            {
                if (pos >= this.leftPositions[i])
                {
                    if (pos < this.leftPositions[i + 1] || pos == this.leftPositions[i + 1])
                        return i;
                }
                
                // This check does not depend on i, so a position past the end is settled on the
                // first pass of the loop.
                if (pos > this.leftPositions[this.leftPositions.length - 1])
                    return this.leftPositions.length - 1;
            }
        }
        else
        {
            for (int i = 0; i < this.rightPositions.length - 1; i++)
            {
                if (pos >= this.rightPositions[i])
                {
                    if (pos < this.rightPositions[i + 1] || pos == this.rightPositions[i + 1])
                        return i;
                }
                
                if (pos > this.rightPositions[this.rightPositions.length - 1])
                    return this.rightPositions.length - 1;
            }
        }
        return 0;
    }
    
    
    // android.view.View methods
    // region
    
    @Override
    protected final void onDraw(final Canvas canvas)
    {
        int length = this.steps - 0 + 1; // number of positions
        
        // The tables are rebuilt on every draw, so they follow size changes without a separate
        // layout hook.
        this.leftPositions = new int[length];
        this.rightPositions = new int[length];
        
        for (int i = 0; i < this.leftPositions.length; i++)
        {
            // Travel is the width minus two heights; width 230 and height 26 give 178 / 10 = 17.8
            // px per step.
            final float xScale = (float)(this.getWidth() - this.getHeight() * 2) / (float)(this.steps - 0);
            this.leftPositions[i] = Math.round(xScale * i);
            // Same offset plus one height, so in that example the right positions run 26, 44, 62,
            // ... 204.
            this.rightPositions[i] = Math.round((float)(this.getWidth() - this.getHeight() * 2) / (float)(this.steps - 0) * i) + this.getHeight();
        }
        
        // TRACK
        canvas.drawBitmap(trackBitmap,
                          new Rect(0,
                                   0,
                                   12,
                                   25),
                          new Rect(0,
                                   0,
                                   canvas.getHeight() / 2,
                                   canvas.getHeight()),
                          null);
        // The track is drawn in three slices: the source's first and last 12 columns become end
        // caps half a view height wide and the middle is stretched between them, so the ends keep
        // their shape at any width.
        canvas.drawBitmap(trackBitmap,
        				  new Rect(12,
								   0,
								   trackBitmap.getWidth() - 12,
								   25),
						  new Rect(canvas.getHeight() / 2,
								   0,
								   canvas.getWidth() - canvas.getHeight() / 2,
								   canvas.getHeight()),
						  null);
        
        canvas.drawBitmap(trackBitmap,
                          new Rect(trackBitmap.getWidth() - 12,
                                   0,
                                   trackBitmap.getWidth(),
                                   25),
                          new Rect(canvas.getWidth() - canvas.getHeight() / 2,
                                   0,
                                   canvas.getWidth(),
                                   canvas.getHeight()),
                          null);
        
        // The tables were just filled, so this holds whenever steps is non-negative; the thumb
        // bitmaps are then picked from the disabled, pressed and normal sets.
        if ((this.leftPositions != null ? this.leftPositions.length : -1) > 0)
        {
            // thumbs rendering
            if (!isEnabled())
            {
                this.leftThumbCurrent = leftThumbDisabled;
                this.rightThumbCurrent = rightThumbDisabled;
            }
            else
            {
                if (this.leftPressed)
                    this.leftThumbCurrent = leftThumbPressed;
                else
                    this.leftThumbCurrent = leftThumb;
                
                if (this.rightPressed)
                    this.rightThumbCurrent = rightThumbPressed;
                else
                    this.rightThumbCurrent = rightThumb;
            }
            
            if (this.showRange && isEnabled())
            {
                // Source columns 10 to 12 of the range bitmap are stretched from the left thumb's
                // centre to the right thumb's centre.
                canvas.drawBitmap(rangeBitmap,
                                  new Rect(10,
                                           0,
                                           12,
                                           rangeBitmap.getHeight()),
                                  new Rect(this.leftPositions[this.selectedIndices[0]] + canvas.getHeight() / 2,
                                           0,
                                           this.rightPositions[this.selectedIndices[1]] + canvas.getHeight() / 2,
                                           canvas.getHeight()),
                                  null);
            }
            
            // Each thumb is a square one view height wide; the right one starts a pixel early, so
            // it is one pixel wider.
            canvas.drawBitmap(this.leftThumbCurrent,
                              null,
                              new Rect(this.leftPositions[this.selectedIndices[0]],
                                       0,
                                       this.leftPositions[this.selectedIndices[0]] + canvas.getHeight(),
                                       this.getHeight()),
                              null);

            canvas.drawBitmap(this.rightThumbCurrent,
                              null,
                              new Rect(this.rightPositions[this.selectedIndices[1]] - 1,
                                       0,
                                       this.rightPositions[this.selectedIndices[1]] + canvas.getHeight(),
                                       this.getHeight()),
                              null);
        }
    }


    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int requiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        
        // Height is fixed at 13 dp whatever the spec allows, 26 px at density 2.0, and the width
        // takes the spec size with a floor of 100 px.
        int requiredHeight = Math.round(13 * this.density);
        
        setMeasuredDimension(requiredWidth < 100 ? 100 : requiredWidth, requiredHeight);
    }

    
    @Override
    public final boolean onTouchEvent(final MotionEvent event)
    {
        if (isEnabled())
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    this.touchX = event.getX();
                    // The hit box spans the thumb bitmap's pixel width, which can differ from the
                    // height-wide drawn thumb; the left thumb is tested first, so it wins where
                    // the boxes overlap.
                    if (this.touchX >= this.leftPositions[this.selectedIndices[0]] &&
                            this.touchX <= this.leftPositions[this.selectedIndices[0]] + this.leftThumbCurrent.getWidth())
                    {
                        this.leftPressed = true;

                    }
                    else if (this.touchX >= this.rightPositions[this.selectedIndices[1]] &&
                            this.touchX <= this.rightPositions[this.selectedIndices[1]] + this.rightThumbCurrent.getWidth())
                    {
                        this.rightPressed = true;
                    }
                    else
                    {
                        // A press outside both thumbs clears both flags, so the following moves
                        // change nothing.
                        this.leftPressed = false;
                        this.rightPressed = false;
                    }

                    invalidate();
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    this.leftPressed = false;
                    this.rightPressed = false;
                    invalidate();
                    return false;

                case MotionEvent.ACTION_UP:
                    this.leftPressed = false;
                    this.rightPressed = false;

                    // Release clears both presses and notifies the click listener after the moves
                    // have already updated the selection.
                    callOnClick();
                    invalidate();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (this.leftPressed)
                    {
                        // Moves snap the pressed thumb to the step under the finger; with the
                        // right table above, x 100 gives right index 4.
                        this.selectedIndices[0] = indexForPosition(Math.round(event.getX()),
                                                                   true);
                    }
                    else if (this.rightPressed)
                        this.selectedIndices[1] = indexForPosition(Math.round(event.getX()),
                                                                   false);
    
                    // Only the left index is clamped, so dragging the right thumb below the left
                    // one pulls the left one with it, e.g. left 6 becomes 4.
                    if (this.selectedIndices[0] > this.selectedIndices[1])
                        this.selectedIndices[0] = this.selectedIndices[1];
                    
                    invalidate();
                    return true;
            }
        }
        
        // A disabled bar, and any action not listed above, returns false and takes no part in the
        // gesture.
        return false;
    }
    
    // endregion

}
