/*
 * A two-handle range slider over stepCount steps, ten by default, in which selection[0] and
 * selection[1] are the step indices of the left and right handles and start at 0 and 10. onDraw
 * recomputes each step's pixel position for both handles from the current size, then draws a
 * three-part track, a highlight between the handles and the two handle bitmaps. onTouchEvent reads
 * those position arrays: a press picks the handle under the finger, moves snap it to whole steps
 * with the left index kept at or below the right, and each release calls callOnClick. All bitmaps
 * are static and decoded together once for every instance.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.syleno.free.audio.converter.R;

public class DoubleSeekBar
  extends View
{
  private float touchX;
  private boolean leftDragging;
  private boolean rightDragging;
  private Bitmap leftHandleCurrent;
  private Bitmap rightHandleCurrent;
  private int[] selection;
  private int minValue;
  private float density;
  private boolean showHighlight = true;
  /**
   * Number of intervals, so each position array holds stepCount + 1 entries.
   */
  private int stepCount;
  /**
   * Left handles start at x = 0; right positions are the same offsets shifted by the view height,
   * the width of a handle.
   */
  private int[] leftPositions;
  private int[] rightPositions;
  private static Bitmap trackBitmap;
  private static Bitmap highlightBitmap;
  private static Bitmap rightHandle;
  private static Bitmap leftHandle;
  private static Bitmap rightHandleFocused;
  private static Bitmap leftHandleFocused;
  private static Bitmap rightHandleDisabled;
  private static Bitmap leftHandleDisabled;
  private Context context;

  public DoubleSeekBar(Context context)
  {
    super(context);
    selection = new int[2];
    this.context = context;
    initBitmaps();
  }

  public DoubleSeekBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    selection = new int[2];
    this.context = context;
    initBitmaps();
  }

  // Maps an x coordinate to the step index of the left or right handle
  private int indexAt(int x, boolean left) {
    int i;
    if (left) {
      for (i = 0; i < leftPositions.length - 1; i++) {
        // An x on a boundary goes to the lower step: with positions 0, 40, 80, x = 40 gives 0 and
        // x = 41 gives 1.
        if ((x >= leftPositions[i]) && ((x < leftPositions[(i + 1)]) || (x == leftPositions[(i + 1)])))
          return i;
        // Past the last position the last index is returned, so dragging beyond the end pins the
        // handle there.
        if (x > leftPositions[(leftPositions.length - 1)])
          return leftPositions.length - 1;
      }
    }
    else
    {
      for (i = 0; i < rightPositions.length - 1; i++) {
        if ((x >= rightPositions[i]) && ((x < rightPositions[(i + 1)]) || (x == rightPositions[(i + 1)])))
          return i;
        if (x > rightPositions[(rightPositions.length - 1)])
          return rightPositions.length - 1;
      }
    }
    // Reached when x lies left of the first position; for the right handle that is any x below the
    // view height.
    return 0;
  }

  private void initBitmaps()
  {
    minValue = 0;
    // Ten steps with the whole range selected.
    stepCount = 10;
    selection[0] = 0;
    selection[1] = 10;

    // The eight bitmaps are decoded together, so checking the first stands for all of them.
    if (trackBitmap == null) {
      trackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.seekbarhoriz_background);

      highlightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.seekbarhoriz_background_val2);

      leftHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.doubleseekbarl_0);

      rightHandle = BitmapFactory.decodeResource(context.getResources(), R.drawable.doubleseekbarr_0);

      leftHandleFocused = BitmapFactory.decodeResource(context.getResources(), R.drawable.doubleseekbarl_1);

      rightHandleFocused = BitmapFactory.decodeResource(context.getResources(), R.drawable.doubleseekbarr_1);

      leftHandleDisabled = BitmapFactory.decodeResource(context.getResources(), R.drawable.doubleseekbarl_2);

      rightHandleDisabled = BitmapFactory.decodeResource(context.getResources(), R.drawable.doubleseekbarr_2);
    }

    leftHandleCurrent = leftHandle;
    rightHandleCurrent = rightHandle;

    int mode = DoubleSeekBarMode.DEFAULT;
    // Read by onMeasure to turn the 13 dp height into pixels.
    density = context.getResources().getDisplayMetrics().density;
    Math.round(density);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Rebuilt on every draw, so positions follow size changes and any change to stepCount.
    leftPositions = new int[stepCount + 1];
    rightPositions = new int[stepCount + 1];
    for (int i = 0; i < leftPositions.length; i++) {
      // The travel is the width less two handle widths; width 300 and height 26 give 24.8 px per
      // step, so step 3 lies at round(74.4) = 74 for the left handle and 74 + 26 = 100 for the
      // right.
      leftPositions[i] = Math.round((float) (getWidth() - (getHeight() << 1)) / stepCount * i);
      rightPositions[i] = (Math.round((float) (getWidth() - (getHeight() << 1)) / stepCount * i) + getHeight());
    }

    // The 12 px end columns of the track bitmap become caps half the height wide, and the middle
    // slice is stretched between them; source rows 0–25 fill the full height.
    canvas.drawBitmap(trackBitmap, new Rect(0, 0, 12, 25), new Rect(0, 0, canvas.getHeight() / 2, canvas.getHeight()), null);

    canvas.drawBitmap(trackBitmap, new Rect(12, 0, trackBitmap.getWidth() - 12, 25), new Rect(canvas.getHeight() / 2, 0, canvas.getWidth() - canvas.getHeight() / 2, canvas.getHeight()), null);

    canvas.drawBitmap(trackBitmap, new Rect(trackBitmap.getWidth() - 12, 0, trackBitmap.getWidth(), 25), new Rect(canvas.getWidth() - canvas.getHeight() / 2, 0, canvas.getWidth(), canvas.getHeight()), null);

    if ((leftPositions != null ? leftPositions.length : -1) > 0) {
      // Disabled wins over dragging, and dragging shows the focused image only on the handle being
      // moved.
      if (!isEnabled()) {
        leftHandleCurrent = leftHandleDisabled;
        rightHandleCurrent = rightHandleDisabled;
      } else {
        if (leftDragging)
          leftHandleCurrent = leftHandleFocused;
        else {
          leftHandleCurrent = leftHandle;
        }
        if (rightDragging)
          rightHandleCurrent = rightHandleFocused;
        else {
          rightHandleCurrent = rightHandle;
        }
      }
      if ((showHighlight) && (isEnabled())) {
        // A 2 px slice of the highlight bitmap is stretched from the middle of the left handle to
        // the middle of the right one.
        canvas.drawBitmap(highlightBitmap, new Rect(10, 0, 12, highlightBitmap.getHeight()), new Rect(leftPositions[selection[0]] + canvas.getHeight() / 2, 0, rightPositions[selection[1]] + canvas.getHeight() / 2, canvas.getHeight()), null);
      }

      // Handles are drawn as squares whose side equals the view height.
      canvas.drawBitmap(leftHandleCurrent, null, new Rect(leftPositions[selection[0]], 0, leftPositions[selection[0]] + canvas.getHeight(), getHeight()), null);

      canvas.drawBitmap(rightHandleCurrent, null, new Rect(rightPositions[selection[1]] - 1, 0, rightPositions[selection[1]] + canvas.getHeight(), getHeight()), null);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int i = View.MeasureSpec.getSize(widthMeasureSpec);
    // Width is at least 100 px whatever the spec says, and the height is always 13 dp; with
    // density 2.0 that is 26 px.
    setMeasuredDimension(i >= 100 ? i : 100, Math.round(13.0F * this.density));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    if (!isEnabled()) return false;

    switch (event.getAction()) {
      case 0:
        touchX = event.getX();
        // The hit test uses the handle bitmap's own pixel width, which can differ from the drawn
        // square; the left handle is tested first, so it wins where both overlap.
        if ((touchX >= leftPositions[selection[0]]) && (touchX <= leftPositions[selection[0]] + leftHandleCurrent.getWidth())) {
          leftDragging = true;
          handled = true;
        } else if ((touchX >= rightPositions[selection[1]]) && (touchX <= rightPositions[selection[1]] + rightHandleCurrent.getWidth())) {
          rightDragging = true;
          handled = true;
        } else {
          leftDragging = false;
          rightDragging = false;
          handled = true;
        }
        invalidate();
        break;
      // ACTION_UP ends any drag and notifies through callOnClick on every release.
      case 1:
        leftDragging = false;
        rightDragging = false;
        handled = true;
        callOnClick();
        invalidate();
        break;
      case 2:
        if (leftDragging)
          selection[0] = indexAt(Math.round(event.getX()), true);
        else if (rightDragging) {
          selection[1] = indexAt(Math.round(event.getX()), false);
        }

        // The left handle may not pass the right one
        if (selection[0] > selection[1]) {
          selection[0] = selection[1];
        }
        handled = true;
        invalidate();
        break;
      // ACTION_CANCEL clears both drags and, unlike the other actions, returns false.
      case 3:
        leftDragging = false;
        rightDragging = false;
        invalidate();
        break;
    }

    return handled;
  }
}
