/*
 * A Checkable toggle drawn from three shared bitmaps stretched to the view: one for unchecked, one
 * for checked and one while a finger is down. The checked flag holds the value and state picks the
 * image. A touch up flips the flag, derives state from it and runs the click listener.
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
import android.widget.Checkable;


import ru.syleno.audio.audioeditor.R;

public class RecordSmallButton extends View implements Checkable
{
	private static final int UNCHECKED = 1;
	private static final int CHECKED = 2;
	private static final int PRESSED = 3;
	
	private int state = 1;
	private boolean checked;
	private static Bitmap pressedBitmap;
	private static Bitmap uncheckedBitmap;
	private static Bitmap checkedBitmap;

	
	
	public RecordSmallButton(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);
		
		// All three bitmaps are decoded together the first time, so one null check covers them.
		if (pressedBitmap==null)
		{
			pressedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.record_small_pressed);
			uncheckedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.record_small);
			checkedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.record_small_on);
		}
	}

	
	
	
	@Override
	public final boolean isChecked()
	{
		return checked;
	}

	@Override
	protected final void onDraw(Canvas p1)
	{
		switch ((state - 1))
		{
			case 0:
				p1.drawBitmap(uncheckedBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
				break;
			case 1:
				p1.drawBitmap(checkedBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
				break;
			case 2:
				p1.drawBitmap(pressedBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
				break;
		}
	}

	@Override
	protected final void onMeasure(int p1, int p2)
	{
		super.onMeasure(p1, p2);
		// Keeps the height the default measure chose and makes the width 1.346 times it; a 52 px
		// height gives round(69.99) = 70 px.
		int height = this.getMeasuredHeight();
		this.setMeasuredDimension(Math.round(height * 1.346f), height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent p1)
	{
		// Every action, including moves, is consumed and redrawn, whether or not the view is
		// enabled.
		switch (p1.getAction())
		{
			case MotionEvent.ACTION_DOWN: state = PRESSED; break;
			case MotionEvent.ACTION_UP: checked = !checked; if (checked) state = CHECKED; else state = UNCHECKED; callOnClick(); break;
			case MotionEvent.ACTION_CANCEL:
			{
				// A cancelled press leaves checked unchanged and shows its image again.
				if (checked) state = CHECKED; else state = UNCHECKED;
				break;
			}
		}
		this.invalidate();
		return true;
	}

	@Override
	public final void setChecked(boolean p1)
	{
		checked = p1;
		// Keeps the image in step with the new value, replacing the pressed image if one is
		// showing.
		if (checked) state = CHECKED; else state = UNCHECKED;
		this.invalidate();
	}

	@Override
	public final void toggle()
	{
		checked = !checked;
		this.invalidate();
	}
	



}
