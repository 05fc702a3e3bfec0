/*
 * Draws a fixed decibel scale from -12 to +12 in steps of 3, with labels left of centre and ticks
 * right of it. The scale is inset at top and bottom by half the height of the EqSlider knob
 * bitmap, so its marks line up with that knob's travel. The view has no input handling and no
 * setters. Its constructors only size the view, build the paints and measure the knob.
 */
package ru.syleno.audio.audioconverter.controls.audio;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ru.syleno.free.audio.converter.R;

public class AmpMeter extends View
{
	public AmpMeter(Context context)
	{
		super(context);
		// density is already set here, because field initializers run right after super(...)
		// returns. The minimum size is 70 by 40 density-independent units.
		setMinimumHeight(Math.round(70.0f * density));
		setMinimumWidth(Math.round(40.0f * density));
		initPaints();
		measureKnob();
	}
	
	public AmpMeter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMinimumHeight(Math.round(70.0f * density));
		setMinimumWidth(Math.round(40.0f * density));
		initPaints();
		measureKnob();
	}

	public AmpMeter(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setMinimumHeight(Math.round(70.0f * density));
		setMinimumWidth(Math.round(40.0f * density));
		initPaints();
		measureKnob();
	}

	private void initPaints()
	{
		gridPaint = new Paint();
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStrokeWidth(2.0f);
		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tickPaint = new Paint(gridPaint);
		tickPaint.setStrokeWidth(1.0f);
		labelPaint = new Paint(tickPaint);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(11.0f * density);
		labelPaint.setTypeface(Typeface.MONOSPACE);
	}

	private void measureKnob()
	{
		// The bitmap is decoded only to read its height and is not kept.
		knobHeight = BitmapFactory.decodeResource(getResources(), R.drawable.eqslider_btnbg_0_small).getHeight() * density;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		{
			int	x = 			canvas.getWidth() / 2;
			float h = 			knobHeight / 2.0f;
			float height = 		canvas.getHeight() - h * 2;
			float	step = 			this.step * (height / (this.maxDb - this.minDb));
			// Worked example: a canvas height of 200 and a knob of 40 give h = 20, height = 160
			// and 160/24 pixels per dB. That makes a 20-pixel step and zeroY = 20 + 80 = 100.
			float	zeroY = 		knobHeight / 2.0f + height / (this.maxDb - this.minDb) * this.maxDb;

			// The leading space pads "0" to the two-character width of labels such as "+3" in the
			// monospace font. The zero mark uses the thicker grid paint.
			canvas.drawText(" 0", 0, 2, x - 4.0f * density - 12.0f * density, Math.round(zeroY + 5.0f * density), labelPaint);
			{
				canvas.drawLine((float) x + 6.0f * density, zeroY, (float) x + 6.0f * density + 12.0f * density, zeroY, gridPaint);
				{
					StringBuilder	valueStr;
					int				value = 		-this.step;

					{
						float g = zeroY + step;
						
						// Walks down from zero to the bottom inset. In the example above, ticks
						// fall at 120, 140, 160 and 180, labelled -3 to -12.
						for (; g <= ((canvas.getHeight() - h)); g += step)
						{
							valueStr = new StringBuilder(Integer.toString(value));
							// Only positive labels get a sign added; negative numbers already
							// carry their minus.
							if (value > 0) valueStr.insert(0, "+"); 
							canvas.drawText(valueStr.toString(), 0, valueStr.length(), x - 4.0f * density - 12.0f * density, g + 5.0f * density, labelPaint);
							{
								canvas.drawLine((float) x + 6.0f * density, g, (float) x + 6.0f * density + 12.0f * density, g, tickPaint);
							}
							value -= this.step;
						}
						// Then walks up from zero to the top inset, giving ticks at 80 down to 20,
						// labelled +3 to +12.
						value = this.step;
						for (g = zeroY - step; g >= h; g -= step)
						{
							valueStr = new StringBuilder(Integer.toString(value));
							if (value > 0) valueStr.insert(0, "+"); 
							canvas.drawText(valueStr.toString(), 0, valueStr.length(), x - 4.0f * density - 12.0f * density, g + 5.0f * density, labelPaint);
							canvas.drawLine((float) x + 6.0f * density, g, (float) x + 6.0f * density + 12.0f * density, g, tickPaint);
							value += this.step;
						}
					}
				}
			}
		}
		return;
	}

	private float	knobHeight = 		0;
	private	int		minDb = 			-12;
	private	int		maxDb = 			12;
	private	int		step = 				3;
	
	private	float	density = 			getContext().getResources().getDisplayMetrics().density;
	private Paint	gridPaint;
	private Paint	tickPaint;
	private Paint	labelPaint;
}
