/*
 * A thin vertical divider, the counterpart of the horizontal one, drawn from one shared bitmap in
 * three slices. The top and bottom take 30 source pixels each and are scaled by density, and the
 * middle stretches over the height left between them. Measuring keeps the height from the parent
 * and forces the width to 2 dp. The first instance decodes the bitmap once and all instances share
 * it.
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

public class SeparatorVertical extends View {
  
  /**
   * Static so one decoded bitmap serves every vertical divider; loadBitmap fills it only while it
   * is null.
   */
  private static Bitmap separatorBitmap;
  private float density;
  /**
   * The height of the top and bottom slices in source pixels. On screen each becomes
   * segmentHeight*density, so 90 px at density 3.
   */
  private int segmentHeight = 30; 
  public SeparatorVertical(Context context, AttributeSet attrs,
      int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    // Density is read at construction and used for the end slices and for the 2 dp width.
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }

  public SeparatorVertical(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }

  public SeparatorVertical(Context context, AttributeSet attrs) {
    super(context, attrs);
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }

  public SeparatorVertical(Context context) {
    super(context);
    density = getContext().getResources().getDisplayMetrics().density;
    loadBitmap();
  }
  
  private void loadBitmap(){
    // Decoding happens only for the first instance, because later ones find the field set.
    if (separatorBitmap==null) separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.separator_vert);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {

    // draw top part
    canvas.drawBitmap(
        separatorBitmap, 
        new Rect(0,0,separatorBitmap.getWidth(),segmentHeight), 
        new RectF(0,0,canvas.getWidth(),segmentHeight*density), 
        null);
    
    // draw center part
    canvas.drawBitmap(
        separatorBitmap, 
        new Rect(0,segmentHeight,separatorBitmap.getWidth(),separatorBitmap.getHeight()-segmentHeight), 
        new RectF(0,segmentHeight*density,canvas.getWidth(),canvas.getHeight()-(segmentHeight*density)), 
        null);
    
    // draw bottom part
    canvas.drawBitmap(
        separatorBitmap, 
        new Rect(0,separatorBitmap.getHeight()-segmentHeight,separatorBitmap.getWidth(),separatorBitmap.getHeight()), 
        new RectF(0,canvas.getHeight()-(segmentHeight*density),canvas.getWidth(),canvas.getHeight()), 
        null);
  }
  
  /**
   * The parent's measure decides the height, and the width is replaced by a fixed 2 dp.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // At density 2 this gives 4 px.
    int width = Math.round(2.0f*density);    
    setMeasuredDimension(width, getMeasuredHeight());
  }

}
