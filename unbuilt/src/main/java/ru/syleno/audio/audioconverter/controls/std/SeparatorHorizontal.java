/*
 * A thin horizontal divider drawn from one shared bitmap in three slices. The two ends take 30
 * source pixels each and are scaled by screen density, and the middle stretches to fill the rest.
 * Measuring keeps the width from the parent and forces the height to 2 dp. The first instance
 * decodes the bitmap and later instances reuse it.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ru.syleno.free.audio.converter.R;

public class SeparatorHorizontal extends View {
  
  /**
   * Static so that every divider shares one decoded bitmap; the null check in loadBitmap loads it
   * once.
   */
  private static Bitmap separatorBitmap;
  private float density;
  /**
   * The width of each end slice in source pixels. On screen each end becomes segmentWidth*density,
   * so 60 px at density 2.
   */
  private int segmentWidth = 30; 
  public SeparatorHorizontal(Context context, AttributeSet attrs,
      int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    // Density converts the end slices and the 2 dp height from dp to pixels in onDraw and
    // onMeasure.
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }

  public SeparatorHorizontal(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }

  public SeparatorHorizontal(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }

  public SeparatorHorizontal(Context context) {
    super(context);
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }
  
  private void loadBitmap(){    
    // Decoded only while the static field is null, so later instances skip decoding.
    if (separatorBitmap==null) separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.separator_horiz);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    
    
    // draw left part
    canvas.drawBitmap(
        separatorBitmap, 
        new Rect(0,0,segmentWidth,separatorBitmap.getHeight()), 
        new RectF(0,0,segmentWidth*density, canvas.getHeight()), 
        null);
    
    // draw center part
    canvas.drawBitmap(
        separatorBitmap, 
        new Rect(segmentWidth,0,separatorBitmap.getWidth()-segmentWidth,separatorBitmap.getHeight()), 
        new RectF(segmentWidth*density,0,canvas.getWidth()-(segmentWidth*density), canvas.getHeight()), 
        null);
    
    // draw right part
    canvas.drawBitmap(
        separatorBitmap, 
        new Rect(separatorBitmap.getWidth()-segmentWidth,0,separatorBitmap.getWidth(),separatorBitmap.getHeight()), 
        new RectF(canvas.getWidth()-(segmentWidth*density),0,canvas.getWidth(), canvas.getHeight()), 
        null);
  }
  
  /**
   * The parent's measure decides the width, and the height is then replaced by a fixed 2 dp.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // At density 1.5 this gives round(3.0) = 3 px.
    int height = Math.round(2.0f*density);
    setMeasuredDimension(getMeasuredWidth(), height);
  }

}
