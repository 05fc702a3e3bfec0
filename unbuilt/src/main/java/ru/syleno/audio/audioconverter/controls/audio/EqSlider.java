/*
 * A vertical equalizer slider with values from -60 to 60. It draws tick marks every 15 units over
 * a track bitmap, plus a knob placed by the value. onDraw stores the knob's vertical band in
 * sliderTop and sliderBottom, and onTouchEvent uses that band to decide whether a press grabs the
 * knob, so hit testing depends on the last draw. While dragging, valueAt turns the finger's y into
 * a value and passes it to setValue, which stores it, tells the listener and redraws. The bitmaps
 * are static, so all instances share them.
 */
package ru.syleno.audio.audioconverter.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.syleno.free.audio.converter.R;

public class EqSlider extends View
{
	public EqSlider(Context context)
	{
		super(context);
		setMinimumHeight(Math.round(70.0f * density));
		setMinimumWidth(Math.round(40.0f * density));
		initPaints();
		loadBitmaps();
	}
	
	public EqSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMinimumHeight(Math.round(70.0f * density));
		setMinimumWidth(Math.round(40.0f * density));
		initPaints();
		loadBitmaps();
	}

	public EqSlider(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setMinimumHeight(Math.round(70.0f * density));
		setMinimumWidth(Math.round(40.0f * density));
		initPaints();
		loadBitmaps();
	}

	private void loadBitmaps()
	{
		// Each group is decoded only while its static field is still null, so later instances
		// reuse the first instance's bitmaps.
		if (background == null)
			background = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eqslider_bg);
		if (buttonBitmaps == null)
			buttonBitmaps = new Bitmap[]
			{
				BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eqslider_btnbg_0_small),
				BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eqslider_btnbg_1_small)
			};
		if (labelBitmaps == null)
			labelBitmaps = new Bitmap[]
			{
				BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eqslider_btnlbl_0_small),
				BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eqslider_btnlbl_1_small)
			};
	}

	private int	valueAt(int y)
	{
		// Inverts onDraw's knob placement: half a knob is skipped at each end and the range is
		// spread over the rest. Example with height 200, a 40-pixel knob and density 1: y 20 gives
		// 60, y 100 gives 60 - 120*80/160 = 0, and y 180 gives -60. Integer division truncates.
		int	value = 	maxValue - (maxValue - minValue) * (y - Math.round(buttonBitmaps[0].getHeight() * density / 2.0f)) / (getHeight() - Math.round(buttonBitmaps[0].getHeight() * density));
		
		value = 		value < minValue ? minValue : value;
		value = 		value > maxValue ? maxValue : value;
		return value;
	}
	
	private void initPaints()
	{
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(2.0f);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		thinLinePaint = new Paint(linePaint);
		thinLinePaint.setStrokeWidth(1.0f);
	}

	public final void setValue(int value)
	{
		// No clamping happens here. The listener is told on every call, including calls from code
		// and repeats of the same value.
		this.value = value;
		if (listener != null)
			listener.onValueChanged(this.value);
		invalidate();
	}

	public final void setListener(ValueChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int	x0 = 		canvas.getWidth() / 2;
		
		super.onDraw(canvas);
		{
			android.support.v4.e.a_2.a(canvas, background, 3, Math.round(x0 - 6.0f * density / 2.0f), 0, Math.round(6.0f * density), -1);
			{
				float height = 		canvas.getHeight() - Math.round(buttonBitmaps[0].getHeight() * density);
				float step = 			this.step * (height / (this.maxValue - this.minValue));
				float	zeroY = 		buttonBitmaps[0].getHeight() * density / 2.0f + height / (this.maxValue - this.minValue) * this.maxValue;
				
				canvas.drawLine((float) x0 - 6.0f * density, zeroY, (float) x0 - 6.0f * density - 12.0f * density, zeroY, linePaint);
				canvas.drawLine((float) x0 + 6.0f * density, zeroY, (float) x0 + 6.0f * density + 12.0f * density, zeroY, linePaint);
				{
					float	g;
					
					// Both limits are widened by one pixel, so a tick that lands a fraction past
					// the end still draws.
					for (g = zeroY + step; g <= canvas.getHeight() - buttonBitmaps[0].getHeight() / 2.0f * density + 1; g += step)
					{
						canvas.drawLine((float) x0 - 6.0f * density, g, (float) x0 - 6.0f * density - 12.0f * density, g, thinLinePaint);
						canvas.drawLine((float) x0 + 6.0f * density, g, (float) x0 + 6.0f * density + 12.0f * density, g, thinLinePaint);
					}
					for (g = zeroY - step; g >= buttonBitmaps[0].getHeight() / 2.0f * density - 1; g -= step)
					{
						canvas.drawLine((float) x0 - 6.0f * density, g, (float) x0 - 6.0f * density - 12.0f * density, g, thinLinePaint);
						canvas.drawLine((float) x0 + 6.0f * density, g, (float) x0 + 6.0f * density + 12.0f * density, g, thinLinePaint);
					}
				}
			}
			{
				float		actualWidth;
				float 		actualHeight;
				float		labelWidth;
				float		labelHeight;
				float 		curY;
				float 		curX = 		(float) canvas.getWidth() / 2.0f;
				boolean		down;

				actualWidth = 	buttonBitmaps[0].getWidth() * density;
				actualHeight = 	buttonBitmaps[0].getHeight() * density;
				labelWidth = 	labelBitmaps[0].getWidth() * density;
				labelHeight = 	labelBitmaps[0].getHeight() * density;
				// maxValue sits at the top and minValue at the bottom. With the example above,
				// value 0 puts the knob centre at 20 + 160/120 * 60 = 100.
				curY = 			actualHeight / 2.0f + (canvas.getHeight() - actualHeight) / (maxValue - minValue) * (maxValue - value);
				// onTouchEvent tests presses against these bounds. Only y is stored, so a press
				// anywhere across the view's width counts.
				sliderTop = 	curY - actualHeight / 2.0f;
				sliderBottom = 	sliderTop + actualHeight;
				// The pressed state selects the second knob and label bitmaps.
				down =	 		isPressed();
				android.support.v4.e.a_2.a(canvas, buttonBitmaps[down ? 1 : 0], 5, curX - actualWidth / 2.0f, curY - actualHeight / 2.0f, actualWidth, actualHeight);
				android.support.v4.e.a_2.a(canvas, labelBitmaps[down ? 1 : 0], 3, curX - labelWidth / 2.0f, curY - labelHeight / 2.0f, labelWidth, labelHeight);
			}
		}
		return;
	}
	
	@Override
	public boolean	onTouchEvent(MotionEvent e)
	{
		// Stops a scrolling parent from taking over the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (e.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				setPressed(touching);
				if (touching)
				{
					if (touching)
						setValue(valueAt((int) e.getY()));
				}
				break;
				
			case MotionEvent.ACTION_DOWN:
				// A press that misses the knob band sets touching to false. The moves that follow
				// then change nothing, so the knob never jumps to the finger.
				touching = (e.getY() >= sliderTop && e.getY() <= sliderBottom);
				setPressed(touching);
				if (touching)
					setValue(valueAt((int) e.getY()));
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// touching is left as it is; the next ACTION_DOWN sets it again.
				setPressed(false);
				break;
		}
		invalidate();
		// Returning true for every event, even a miss, keeps this view receiving the rest of the
		// gesture.
		return true;
	}
	
	private int				minValue = 		-60;
	private int				maxValue = 		60;
	private int				value = 		0;
	private float			density = 		getContext().getResources().getDisplayMetrics().density;
	private int				step = 			15;
	private Paint 			linePaint;
	private Paint 			thinLinePaint;
	private ValueChangeListener	listener;
	private float 		sliderTop;
	private float 		sliderBottom;
	private boolean		touching = 		false;
	private static Bitmap	background;
	private static Bitmap[] buttonBitmaps;
	private static Bitmap[] labelBitmaps;
}
