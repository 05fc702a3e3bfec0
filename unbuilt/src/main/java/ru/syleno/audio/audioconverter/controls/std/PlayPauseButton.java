/*
 * A bitmap button that moves through four PlayPauseState values on touch and reports START, PAUSE
 * or STOP to a PlayPauseListener before firing the view's click. In onDraw, the current state,
 * mapped through PlayPauseStateMap.STATE_CASES, picks one of eight shared frames. The checked flag
 * read from the layout swaps some of those frames and turns PAUSE into STOP. resetState returns
 * the button to IDLE from outside without reporting anything.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import ru.syleno.audio.audioconverter.ValueListener;
import ru.syleno.free.audio.converter.R;

public class PlayPauseButton
  extends View
  implements Serializable
{
  /**
   * Static, so the eight frames are decoded by the first instance and shared by all others.
   */
  private static Bitmap[] frames = null;
  private PlayPauseListener listener;
  private int state;
  private int scale;
  /**
   * Transient, so the serialized form leaves out the Context.
   */
  private transient Context context;
  /**
   * Set only from the first entry of the layout attributes, with false as the default; the
   * one-argument constructor leaves it false.
   */
  private boolean checked;
  
  public PlayPauseButton(Context context) {
    super(context);

    int mode = PlayPauseFlags.PAUSE;
    
    this.context = context;
    init();
    return;
  }
  
  public PlayPauseButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    int mode = PlayPauseFlags.PAUSE;
    this.context = context;
    // Reads index 0 of ValueListener.PLAY_PAUSE_ATTRS; the TypedArray is recycled right after
    // reading, as TypedArray requires.
    TypedArray attrsArr = this.context.obtainStyledAttributes(attrs, ValueListener.PLAY_PAUSE_ATTRS);
    this.checked = attrsArr.getBoolean(0, false);
    attrsArr.recycle();
    init();
  }
  
  private void init()
  {
    this.state = PlayPauseState.IDLE;
    // The cast truncates density, so 1.5 gives 1 and 2.625 gives 2.
    this.scale = ((int)getResources().getDisplayMetrics().density);
    if (frames == null) {
      frames = new Bitmap[]{
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_0), 
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_1), 
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_2), 
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_3),
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_4), 
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_5), 
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_6), 
              BitmapFactory.decodeResource(getResources(), R.drawable.ppbtn_7)
      };
    }
    // Fixes the view size to the first frame scaled by that integer factor, so a 40x40 frame at
    // scale 2 becomes 80x80; a parent may later replace these params.
    setLayoutParams(new ViewGroup.LayoutParams(frames[0].getWidth() * 
      this.scale, frames[0].getHeight() * this.scale));
  }
  
  public final void resetState()
  {
    this.state = PlayPauseState.IDLE;
    invalidate();
  }
  
  public final void setListener(PlayPauseListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    if (isEnabled()) {
      // STATE_CASES is indexed with state - 1, so every PlayPauseState value must be at least 1.
      // Cases 1 and 2 have checked variants, while cases 3 and 4 draw one frame each.
      switch (PlayPauseStateMap.STATE_CASES[state - 1]) {
        case 1:
          if (!checked) {
            canvas.drawBitmap(frames[0], null, 
              new Rect(0, 0, getWidth(), getHeight()), null);
          } else {
            canvas.drawBitmap(frames[4], null, 
              new Rect(0, 0, getWidth(), getHeight()), null);
          }
          break;
        case 2: 
          if (!checked) {
            canvas.drawBitmap(frames[1], null, 
              new Rect(0, 0, getWidth(), getHeight()), null);
          } else {
            canvas.drawBitmap(frames[5], null, 
              new Rect(0, 0, getWidth(), getHeight()), null);
          }
          break;
        case 3: 
          canvas.drawBitmap(frames[2], null, 
            new Rect(0, 0, getWidth(), getHeight()), null);
          break;
        case 4: 
          canvas.drawBitmap(frames[3], null, 
            new Rect(0, 0, getWidth(), getHeight()), null);
        }
    } else if (checked) {
      canvas.drawBitmap(frames[6], null, 
        new Rect(0, 0, getWidth(), getHeight()), null);
    } else {
      canvas.drawBitmap(frames[7], null, 
        new Rect(0, 0, getWidth(), getHeight()), null);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isEnabled()) {
      // Actions 0, 1 and 3 are MotionEvent DOWN, UP and CANCEL; moves and other actions change
      // nothing.
      switch (event.getAction()) {
        case 0: 
          // A press only moves case 1 to IDLE_PRESSED or case 3 to ACTIVE_PRESSED; other states
          // ignore it.
          switch (PlayPauseStateMap.STATE_CASES[this.state - 1]) {
            case 1: 
              this.state = PlayPauseState.IDLE_PRESSED;
              break;
            case 3: 
              this.state = PlayPauseState.ACTIVE_PRESSED;
              break;
            }
          invalidate();
          break;
        case 1: 
          // A release from case 2 becomes ACTIVE and reports START. A release from case 4 becomes
          // IDLE and reports STOP when checked, PAUSE otherwise. callOnClick runs after the
          // listener, so click handlers already see the new state.
          switch (PlayPauseStateMap.STATE_CASES[this.state - 1]) {
            case 2: 
              this.state = PlayPauseState.ACTIVE;
              int flag = PlayPauseFlags.START;
              if (this.listener != null) {
                this.listener.onStateChanged(PlayPauseEvent.START);
              }
              callOnClick();
              break;
            case 4: 
              this.state = PlayPauseState.IDLE;
              flag = this.checked ? PlayPauseFlags.STOP : PlayPauseFlags.PAUSE;
              if (this.listener != null) {
                if (this.checked) {
                  this.listener.onStateChanged(PlayPauseEvent.STOP);
                } else {
                  this.listener.onStateChanged(PlayPauseEvent.PAUSE);
                }
              }
              callOnClick();
              break;
            }
          invalidate();
          break;
        // ACTION_CANCEL returns a pressed state to its resting state without reporting.
        case 3: 
          switch (PlayPauseStateMap.STATE_CASES[this.state - 1]) {
            case 2: 
              this.state = PlayPauseState.IDLE;
              break;
            case 4: 
              this.state = PlayPauseState.ACTIVE;
              break;
            }
          invalidate();
          break;
        }
      // Consumes every event while enabled, so the whole gesture arrives here; when disabled it
      // returns false and the events go elsewhere.
      return true;
    }
    return false;
  }
}
