/*
 * Draws a horizontal progress bar from two bitmaps shared by all instances. The background bitmap
 * goes to a_2.a, and then an indicator is drawn whose width is the view width scaled by progress
 * over max. setMax and setProgress only store the value and invalidate, so the width is recomputed
 * in onDraw. The indicator is cut into nine pieces with fixed corner squares, so it stretches to
 * any width without distorting its corners.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ru.syleno.free.audio.converter.R;

public class MyProgressBar
  extends View
{
  private static Bitmap background;
  private static Bitmap indicator;
  /**
   * Side length in px of the corner squares cut from the indicator bitmap; init fixes it at 8.
   */
  private int corner;
  private int progress;
  /**
   * Zero until setMax is called, and onDraw treats zero as no progress.
   */
  private int max;
  
  public MyProgressBar(Context context)
  {
    super(context);
    init();
  }
  
  public MyProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  private void init()
  {
    this.corner = 8;
    if (background == null)
    {
      background = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background);
      indicator = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_indicator);
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    android.support.v4.e.a_2.a(this, canvas, background, 8);
    // For example, progress 30, max 100 and width 200 give 60 px; the multiply comes before the
    // divide so integer division does not round the fraction down to zero.
    int i = this.max == 0 ? 0 : this.progress * getWidth() / this.max;
    // the indicator is drawn as nine pieces: corners, edges and a stretched center
    if (i >= this.corner << 1)
    {
      Bitmap bitmap = indicator;
      // Destinations are inset 1 px from the view edges. With i = 60, the top-left corner goes to
      // (1,1)-(9,9), the top edge goes to (9,1)-(53,9), and the right column runs from x 53 to 59,
      // which squeezes an 8 px source into 6 px.
      canvas.drawBitmap(bitmap, new Rect(0, 0, this.corner, this.corner), new Rect(1, 1, this.corner + 1, this.corner + 1), null);
      canvas.drawBitmap(bitmap, new Rect(this.corner, 0, bitmap.getWidth() - this.corner, this.corner), new Rect(1 + this.corner, 1, i + 1 - this.corner, 1 + this.corner), null);
      canvas.drawBitmap(bitmap, new Rect(bitmap.getWidth() - this.corner, 0, bitmap.getWidth(), this.corner), new Rect(i + 1 - this.corner, 1, i - 1, 1 + this.corner), null);
      canvas.drawBitmap(bitmap, new Rect(bitmap.getWidth() - this.corner, this.corner, bitmap.getWidth(), bitmap.getHeight() - this.corner), new Rect(i + 1 - this.corner, 1 + this.corner, i - 1, getHeight() - this.corner - 1), null);
      canvas.drawBitmap(bitmap, new Rect(bitmap.getWidth() - this.corner, bitmap.getHeight() - this.corner, bitmap.getWidth(), bitmap.getHeight()), new Rect(i + 1 - this.corner, getHeight() - this.corner - 1, i - 1, getHeight() - 1), null);
      canvas.drawBitmap(bitmap, new Rect(this.corner, bitmap.getHeight() - this.corner, bitmap.getWidth() - this.corner, bitmap.getHeight()), new Rect(this.corner + 1, getHeight() - this.corner - 1, -this.corner + (i + 1), getHeight() - 1), null);
      canvas.drawBitmap(bitmap, new Rect(0, bitmap.getHeight() - this.corner, this.corner, bitmap.getHeight()), new Rect(1, getHeight() - this.corner - 1, 1 + this.corner, getHeight() - 1), null);
      canvas.drawBitmap(bitmap, new Rect(0, this.corner, this.corner, bitmap.getHeight() - this.corner), new Rect(1, 1 + this.corner, 1 + this.corner, getHeight() - this.corner - 1), null);
      // The center piece stretches to fill whatever the eight border pieces leave.
      canvas.drawBitmap(bitmap, new Rect(this.corner, this.corner, bitmap.getWidth() - this.corner, bitmap.getHeight() - this.corner), new Rect(this.corner + 1, 1 + this.corner, -this.corner + (i + 1), getHeight() - this.corner - 1), null);
    }
  }
  
  public final void setMax(int max)
  {
    this.max = max;
    invalidate();
  }
  
  public final void setProgress(int progress)
  {
    this.progress = progress;
    invalidate();
  }
}
