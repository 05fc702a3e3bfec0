/*
 * A horizontal slider that picks an integer from min to max in whole steps, drawn by stretching
 * shared bitmaps. The value is stored only as stepIndex, so getValue is always min+stepIndex*step.
 * A touch maps the x pixel to a value through positionToValue and passes it to setValue, which
 * tells the value listener and redraws. The position listener gets the raw x pixel. The positions
 * array holds the thumb's left edge for each step and depends on the view's size, so every setter,
 * onMeasure and onLayout rebuild it.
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

import ru.syleno.audio.audioconverter.controls.audio.PositionListener;
import ru.syleno.audio.audioconverter.controls.audio.ValueChangeListener;
import ru.syleno.free.audio.converter.R;

public class SeekBarHorizontal extends View {
	
  /**
   * The first instance's init decodes these five bitmaps and all instances share them; the null
   * check on backgroundBitmap guards the whole group.
   */
  private static Bitmap scrollerNormal;
  private static Bitmap scrollerPressed;
  private static Bitmap scrollerDisabled;
  private static Bitmap backgroundBitmap;
  private static Bitmap backgroundValBitmap;

  private Context context;
  private float density;

  private int min;
  private int max;
  /**
   * The current step counted from min, used both for the value and to index positions in onDraw.
   */
  private int stepIndex;
  /**
   * The thumb's left x for each step index, with (max-min+step)/step entries: min 0, max 10, step
   * 1 gives 11.
   */
  private int[] positions;
  
  private int step;
  
  /**
   * Set by touch and enabled state and read by onDraw, so a change takes effect on the next
   * invalidate.
   */
  private Bitmap currentScroller;
  
  private PositionListener changeListener;
  private ValueChangeListener valueListener;
  
  // state variables
  private boolean drawSelection = true;  
  
  
  
  public SeekBarHorizontal(Context context, AttributeSet attrs){
    super(context, attrs);
    this.context=context;
    init();
  }
  
  public SeekBarHorizontal(Context context){
    super(context);
    this.context=context;
    init();
  }

  private void init(){
    min=0;
    max=10;
    step = 1;
    if (backgroundBitmap==null){
      backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.seekbarhoriz_background);
      scrollerNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.seekbarhoriz_scroller0);
      scrollerPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.seekbarhoriz_scroller1);
      scrollerDisabled = BitmapFactory.decodeResource(context.getResources(), R.drawable.seekbarhoriz_scroller2);
      backgroundValBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.seekbarhoriz_background_val2);
    }
    currentScroller = scrollerNormal;
    
    density = context.getResources().getDisplayMetrics().density;    
    // Before layout the width and height are zero, so onMeasure and onLayout rebuild this array
    // with real sizes.
    updatePositions();
  }

  /**
   * Maps an x pixel to a value: min + (max-min+1)*x/width. Example: min 0, max 10, width 110, x 55
   * gives 11*55/110 = 5. The result is rounded down to a step counted from min, then clamped to
   * [min, max]. The width must be nonzero.
   */
  private int positionToValue(int coord){
    coord = min+((max-min+1)*coord/getWidth());
    coord = min+(coord-min)/step*step;
    if (coord>max) coord = max;
    if (coord<min) coord = min;
    return coord;
  }

  /**
   * The thumb is twice the height wide, so the track it can travel is width-2*height, split into
   * length-1 gaps. Example: width 220, height 20, 11 steps gives (220-40)/10 = 18, so positions
   * run 0, 18, … 180 and the last thumb spans 180 to 220.
   */
  private void updatePositions(){
    positions = new int[Math.round((max-min+step)/step)];
    for (int i=0;i<positions.length;i++){
      positions[i] = Math.round(((getWidth()-(getHeight()<<1))/(positions.length-1f))*i);
    }
  }

  public final int getMin() {
    return min;
  }

  /**
   * Keeps min < max by pushing max to min+step. The value is kept, clamped to the new range.
   */
  public final void setMin(int min) {
    int oldValue = getValue();
    this.min = min;
    if (max<min) setMax(min+step);
    if (getValue()<min) setValue(min);
    setValue(oldValue);
    updatePositions();
  }

  public final void setValueListener(ValueChangeListener valueListener) {
    this.valueListener = valueListener;
  }
  
  public final void setChangeListener(PositionListener changeListener) {
    this.changeListener = changeListener;
  }

  public final int getMax() {
    return max;
  }

  /**
   * If min ends up above max, min becomes max-1, so setMin's own max<min check does not call back
   * here.
   */
  public final void setMax(int max) {
    this.max=max;
    if (min>max) setMin(max-1);
    if (getValue()>max) setValue(max);  
    updatePositions(); 
  }

  public final int getValue() {
    return min+stepIndex*step;
  }

  /**
   * The value is read before step changes because getValue depends on step, then snapped again.
   * Example: min 0, value 7, step 1 to 2 gives stepIndex 7/2 = 3, so the value becomes 6.
   */
  public final void setStep(int step) {
    int oldValue = getValue();
    this.step=step;
    setValue(oldValue);
    updatePositions();
  }    
  
  /**
   * The value is clamped, then rounded down to a step. The listener receives the clamped val and
   * not the snapped one: with step 2 and val 7 it gets 7 while getValue returns 6. It fires on
   * every call, so touch moves repeat it even when the value stays the same.
   */
  public final void setValue(int val) {
    if (val>max) val=max;
    if (val<min) val=min;
    stepIndex = (val-min)/step;
    if (valueListener != null) valueListener.onValueChanged(val);
    updatePositions();
    invalidate();
  }
  
  // drawing
  @Override
  protected void onDraw(Canvas canvas) {
    // drawing background
    
    // left part
    canvas.drawBitmap(backgroundBitmap,new Rect(0,0,12,25),new Rect(0,0,canvas.getHeight()/2,canvas.getHeight()),null);
    
    // center part
    canvas.drawBitmap(backgroundBitmap,new Rect(12,0,backgroundBitmap.getWidth()-12,25),new Rect(canvas.getHeight()/2,0,canvas.getWidth()-canvas.getHeight()/2,canvas.getHeight()),null);
    
    // right part
    canvas.drawBitmap(backgroundBitmap,new Rect(backgroundBitmap.getWidth()-12,0,backgroundBitmap.getWidth(),25),new Rect(canvas.getWidth()-canvas.getHeight()/2,0,canvas.getWidth(), canvas.getHeight()),null);

    // The selection and thumb are drawn only when the range is non-empty, so with max equal to min
    // only the background shows.
    if (max-min>0){

      if (!isEnabled()){
        currentScroller = scrollerDisabled;
      }else{
        // A view that is enabled again goes back from the disabled thumb to the normal one.
        if (currentScroller == scrollerDisabled) currentScroller = scrollerNormal;

        // The fill runs from the left edge to positions[stepIndex]+height, which is the thumb's
        // centre because the thumb is 2*height wide.
        if (drawSelection) {
          // left part
          canvas.drawBitmap(backgroundValBitmap,new Rect(0,0,12,25),new Rect(0,0,canvas.getHeight()/2,canvas.getHeight()),null);
          // center part
          canvas.drawBitmap(backgroundValBitmap,new Rect(12,0,backgroundBitmap.getWidth()-12,25),new Rect(canvas.getHeight()/2,0,positions[stepIndex]+canvas.getHeight(),canvas.getHeight()),null);
        }
      }

      // The bitmap is scaled to a box twice as wide as the canvas height.
      canvas.drawBitmap(currentScroller,null,new Rect(positions[stepIndex],0,positions[stepIndex]+(canvas.getHeight()<<1),canvas.getHeight()),null);		
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The width is final only after layout, and the thumb positions depend on it.
    updatePositions();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width taken from the spec ignores its mode and is at least 100 px. The height is always
    // 13 dp: at density 2 that is 26 px, whatever the spec asks.
    density = getResources().getDisplayMetrics().density;    
    int w = MeasureSpec.getSize(widthMeasureSpec);
    if (w<100) w=100;
    setMeasuredDimension(w,Math.round(13*density));    
    updatePositions();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false lets a disabled slider pass touches on to other views.
    if (!isEnabled()) return false;
    // A drag then stays with the slider and a scrolling parent cannot take it over.
    getParent().requestDisallowInterceptTouchEvent(true);
    switch(event.getAction()){
    case MotionEvent.ACTION_DOWN:{
      currentScroller = scrollerPressed;
      setValue(positionToValue(Math.round(event.getX())));
      if (changeListener != null) changeListener.onPositionChanged(Math.round(event.getX()));
      return true;
    }
    // Release sets the final value, restores the normal thumb and fires the click listener through
    // callOnClick.
    case MotionEvent.ACTION_UP:{
      currentScroller = scrollerNormal;
      setValue(positionToValue(Math.round(event.getX())));
      if (changeListener != null) changeListener.onPositionChanged(Math.round(event.getX()));
      callOnClick();
      return true;
    }
    case MotionEvent.ACTION_MOVE:{
      currentScroller = scrollerPressed;
      setValue(positionToValue(Math.round(event.getX())));
      if (changeListener != null) changeListener.onPositionChanged(Math.round(event.getX()));
      return true;
    }
    // Cancel keeps the last value reached and only redraws the thumb in its normal state.
    case MotionEvent.ACTION_CANCEL:{
      currentScroller = scrollerNormal;
      invalidate();
      return true;
    }
    }
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // onDraw picks the thumb and selection from isEnabled, so a redraw is requested.
    super.setEnabled(enabled);    
    invalidate();
  }
}
