/*
 * A Checkable bitmap button with three looks, normal, checked and pressed, chosen by a RecordState
 * value through RecordStateMap.STATE_CASES. A touch release toggles checked, updates the state and
 * fires the click. setChecked and toggle change the same two fields without firing it. The width
 * is derived from the measured height.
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
import android.widget.Checkable;

import ru.syleno.free.audio.converter.R;

public class RecordSmallButton
  extends View
  implements Checkable
{
  /**
   * Static bitmaps are decoded once, by the first instance, and shared by all later ones.
   */
  private static Bitmap normalBitmap;
  private static Bitmap checkedBitmap;
  private static Bitmap pressedBitmap;
  private boolean checked = false;
  /**
   * Follows checked except during a press, when it holds PRESSED.
   */
  private int state;
  
  public RecordSmallButton(Context context)
  {
    super(context);
    this.state = RecordState.NORMAL;
    init();
  }
  
  public RecordSmallButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.state = RecordState.NORMAL;
    init();
  }
  
  public RecordSmallButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.state = RecordState.NORMAL;
    init();
  }
  
  private void init()
  {
    if (normalBitmap == null)
    {
      normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_rec_small_0);
      checkedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_rec_small_2);
      pressedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_rec_small_1);
    }
  }
  
  @Override
  public boolean isChecked()
  {
    return this.checked;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    switch (RecordStateMap.STATE_CASES[(this.state - 1)])
    {
    case 1: 
      canvas.drawBitmap(normalBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
      break;
    case 2: 
      canvas.drawBitmap(checkedBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
      break;
    case 3: 
      canvas.drawBitmap(pressedBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
      break;
    // Any other case draws nothing.
    default: 
      break;
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // width follows the height at a fixed aspect ratio
    int measuredHeight = getMeasuredHeight();
    // For a height of 52 px the width is round(69.99) = 70 px.
    setMeasuredDimension(Math.round(measuredHeight * 1.346F), measuredHeight);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
    // A down always shows the pressed bitmap, whatever checked is.
    case 0: 
      this.state = RecordState.PRESSED;
      break;
    case 1: 
      this.checked = (!this.checked);
      if (this.checked) {
        this.state = RecordState.CHECKED;
      } else {
        this.state = RecordState.NORMAL;
      }
      callOnClick();
      break;
    case 3: 
      // A cancel restores the look from checked without toggling or clicking.
      if (this.checked) {
        this.state = RecordState.CHECKED;
      } else {
        this.state = RecordState.NORMAL;
      }
      break;
    default: 
      break;
    }
    invalidate();
    // Returns true for every action, so the view receives the whole gesture.
    return true;
  }
  
  @Override
  public void setChecked(boolean checked)
  {
    this.checked = checked;
    // Does not call callOnClick, so only touch releases reach click listeners.
    if (checked) {
      this.state = RecordState.CHECKED;
    } else {
      this.state = RecordState.NORMAL;
    }
    invalidate();
  }
  
  @Override
  public void toggle()
  {
    this.checked = (!this.checked);
    this.state = this.checked ? RecordState.CHECKED : RecordState.NORMAL;
    invalidate();
  }
}
