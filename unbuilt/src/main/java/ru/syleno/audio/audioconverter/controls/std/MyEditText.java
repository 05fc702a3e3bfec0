/*
 * An EditText that switches between two shared background bitmaps depending on whether the view is
 * enabled, with horizontal padding of 6 dp on each side.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.syleno.free.audio.converter.R;

public class MyEditText
  extends EditText
{
  /**
   * Static, so the two bitmaps are decoded once by the first instance and reused by every later
   * one.
   */
  private static Bitmap[] backgrounds;
  
  public MyEditText(Context context)
  {
    super(context);
    init();
  }
  
  public MyEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public MyEditText(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  private void init()
  {
    float density = getResources().getDisplayMetrics().density;
    if (backgrounds == null)
    {
      backgrounds = new Bitmap[2];
      backgrounds[0] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bg_dropdown_0);
      backgrounds[1] = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bg_dropdown_1);
    }
    // Top and bottom padding are zero; at density 3 each side gets 18 px.
    setPadding(Math.round(6.0F * density), 0, Math.round(6.0F * density), 0);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    if (isEnabled()) {
      // The bitmap and 12 go to a_2.a before super.onDraw, so the EditText's own text drawing
      // comes after that call.
      android.support.v4.e.a_2.a(this, canvas, backgrounds[0], 12);
    } else {
      android.support.v4.e.a_2.a(this, canvas, backgrounds[1], 12);
    }
    super.onDraw(canvas);
  }
}
