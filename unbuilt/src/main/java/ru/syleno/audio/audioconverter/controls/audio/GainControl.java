/*
 * A rotary gain knob drawn in three layers: a background bitmap, a label bitmap rotated in
 * proportion to the value, and an LED bitmap shown only inside a wedge. The wedge is cut by a path
 * through 33 points along the view's edge. The value stays within minValue..maxValue, which
 * default to -120..120. The range setters keep min below max and setValue clamps; none of these
 * setters notifies the listener. A touch turns the finger's angle around the centre into a value
 * across a 270-degree sweep, then stores it and notifies the listener.
 */
package ru.syleno.audio.audioconverter.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.syleno.free.audio.converter.R;

public class GainControl extends View
{
	public GainControl(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		loadBitmaps();
		initPoints();
	}

	public GainControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadBitmaps();
		initPoints();
	}

	public GainControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadBitmaps();
		initPoints();
	}

	public GainControl(Context context)
	{
		super(context);
		loadBitmaps();
		initPoints();
	}

	private void loadBitmaps()
	{
		// All three bitmaps are decoded together the first time background is null, and every
		// instance then shares them.
		if (background == null)
		{
			background = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gain_background);
			label = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gain_label);
			led = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gain_led);
		}
	}

	private void initPoints()
	{
		// The coordinates lie in a 300-unit square. Indices 0 to 9 climb the left edge from near
		// the bottom, 10 to 21 cross the top and 22 to 32 run down the right edge. onDraw reads
		// point index - 1 for an index from 1 to 33.
		points[0] = new float[]{16.000000f, 240.000000f};
		points[1] = new float[]{7.000000f, 221.000000f};
		points[2] = new float[]{4.000000f, 198.000000f};
		points[3] = new float[]{4.000000f, 177.000000f};
		points[4] = new float[]{0.000000f, 157.000000f};
		points[5] = new float[]{0.000000f, 135.000000f};
		points[6] = new float[]{0.000000f, 114.000000f};
		points[7] = new float[]{0.000000f, 91.000000f};
		points[8] = new float[]{0.000000f, 65.000000f};
		points[9] = new float[]{0.000000f, 35.000000f};
		points[10] = new float[]{7.000000f, 0.000000f};
		points[11] = new float[]{40.000000f, 0.000000f};
		points[12] = new float[]{71.000000f, 0.000000f};
		points[13] = new float[]{95.000000f, 0.000000f};
		points[14] = new float[]{118.000000f, 0.000000f};
		points[15] = new float[]{139.000000f, 0.000000f};
		points[16] = new float[]{162.000000f, 0.000000f};
		points[17] = new float[]{182.000000f, 0.000000f};
		points[18] = new float[]{206.000000f, 0.000000f};
		points[19] = new float[]{230.000000f, 0.000000f};
		points[20] = new float[]{260.000000f, 0.000000f};
		points[21] = new float[]{298.000000f, 0.000000f};
		points[22] = new float[]{299.000000f, 35.000000f};
		points[23] = new float[]{299.000000f, 65.000000f};
		points[24] = new float[]{299.000000f, 92.000000f};
		points[25] = new float[]{299.000000f, 112.000000f};
		points[26] = new float[]{299.000000f, 137.000000f};
		points[27] = new float[]{298.000000f, 157.000000f};
		points[28] = new float[]{299.000000f, 177.000000f};
		points[29] = new float[]{299.000000f, 200.000000f};
		points[30] = new float[]{299.000000f, 223.000000f};
		points[31] = new float[]{299.000000f, 252.000000f};
		points[32] = new float[]{299.000000f, 299.000000f};
	}

    public final int getValue()
	{
		return value;
	}

	/**
     * Sets the minimum value. The default value is -120.
     *
     * @param minValue The minimum value
     */
    public final void setMinValue(int minValue)
	{
	    this.minValue = minValue;
	    // Keeps maxValue above minValue, so onDraw never divides by a zero range. For example,
	    // setMinValue(200) with the default max makes max 201. The current value is not
	    // re-clamped.
	    if (maxValue <= this.minValue)
	    	maxValue = this.minValue + 1;
	    invalidate();
	}

    /**
     * Sets the callback that is notified whenever the gain changes in response to user input.
     *
     * @param listener The callback that will run
     */
	public final void setListener(ValueChangeListener listener)
	{
		this.listener = listener; 
	}

	/**
     * Sets the maximum value. The default value is 120.
     *
     * @param maxValue The maximum value
     */
    public final void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	    // Mirrors setMinValue: setMaxValue(-200) with the default min makes min -201.
	    if (this.maxValue <= minValue)
	    	minValue = this.maxValue - 1;
	    invalidate();
	}

    /**
     * Sets the gain value.
     *
     * @param value The gain value
     */
	public final void setValue(int value)
	{
		// Out-of-range input is clamped; with -120..120, a value of 500 becomes 120.
		value = value < minValue ? minValue : value;
		this.value = value > maxValue ? maxValue : value;
		invalidate();
	}
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Bounds are taken from the canvas and reused until its size changes.
		if (bounds == null || bounds.width() != canvas.getWidth() || bounds.height() != canvas.getHeight())
			bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(background, null, bounds, null);
		{
	        Bitmap rotAng = label;
	        
	        // A new bitmap is made on each draw, with the label rotated about its centre. The
	        // angle grows linearly from minAngle at minValue to maxAngle at maxValue. With
	        // -120..120, value 0 gives 120 * 274 / 240 - 137 = 0 degrees.
	        rotAng = Bitmap.createBitmap(rotAng.getWidth(), rotAng.getHeight(), Bitmap.Config.ARGB_8888);
	        {
	        	Canvas rCv = new Canvas(rotAng);
	        	
	        	rCv.rotate((value - minValue) * (maxAngle - minAngle) / (float) (maxValue - minValue) + minAngle, label.getWidth() / 2, label.getHeight() / 2);
	        	rCv.drawBitmap(label, 0, 0, null);
	        }
	        canvas.drawBitmap(rotAng, null, bounds, null);
	        {
/* Compute index for value */
	        	int index = Math.round((value - minValue) * 33 / (float) (maxValue - minValue));	        	
	        	// index is the point the value reaches and index2 the point where 0 lies; the lit
	        	// wedge runs between them. With -120..120 and value 60, index is round(180 * 33 /
	        	// 240) = 25 and index2 is 16.5 truncated to 16.
	        	int index2 = (int) ((0 - minValue) * 33 / (float) (maxValue - minValue));
	        	
	        	{
	        		if (minValue < 0)
	        		{
	        			// For a negative value the zero point is rounded up instead, to 17 in this
	        			// range.
	        			if (value < 0)
	        				index2 = (int) Math.ceil((0 - minValue) * 33 / (float) (maxValue - minValue));
	        			// When the value rounds to point 0, the wedge is drawn from the start of
	        			// the sweep up to the zero point.
	        			if (index == 0)
	        			{
	        				index = Math.round((0 - minValue) * 33 / (float) (maxValue - minValue));
	        				index2 = 0;
	        			}
	        		}
	        	}
	        	// When 0 lies outside the range, both indices are held within the 33 points.
	        	index2 = Math.max(0, Math.min(33, index2));
	        	index = Math.min(33, index);
	        	// With index 0 nothing is lit and the LED layer is skipped.
	        	if (index > 0)
	        	{
		        	// The mask starts transparent and the path is filled into it. The LED is then
		        	// drawn with SRC_IN, which keeps LED pixels only where the path left paint.
		        	Bitmap			mask = Bitmap.createBitmap(led.getWidth(), led.getHeight(), Bitmap.Config.ARGB_8888);
		        	Canvas			maskCV = new Canvas(mask);
		        	Paint			paintMask = new Paint();
		        	Path			path;
		        	
		        	paintMask.setColor(Color.BLACK);
		        	path = new Path();
		        	// The path runs along the bottom to the centre and out to the value's point.
		        	// The corners added after it follow the square's border toward the wedge's
		        	// other end.
		        	path.moveTo(0, 300);
		        	path.lineTo(150, 300);
		        	path.lineTo(150, 150);
		        	path.lineTo(points[index - 1][0], points[index - 1][1]);
		        	// index2 0 means the wedge starts at the beginning of the sweep. The corners
		        	// lying between the start and the value's edge are added: top-right and
		        	// top-left when the value is on the right edge, and top-left alone when it is
		        	// on the top.
		        	if (index2 == 0)
	        		{
		        		if (index > 21)
		        		{
		        			path.lineTo(299, 0);
		        			path.lineTo(0, 0);
		        			path.lineTo(0, 299);
		        		}
		        		else if (index > 10)
		        		{
		        			path.lineTo(0, 0);
		        			path.lineTo(0, 299);
		        		}
		        		else
		        		{
		        			path.lineTo(0, 299);
		        		}
		        	}
		        	else if (index2 >= 21)
		        	{
		        		// With the zero point on the right edge, the path follows the border to
		        		// the top-right corner and on to the zero point. It then closes back
		        		// through the centre and the bottom.
		        		path.lineTo(299, 0);
		        		path.lineTo(points[index2 - 1][0], points[index2 - 1][1]);
		        		path.lineTo(150, 150);
		        		path.lineTo(150, 300);
		        		path.lineTo(0, 299);
		        	}
		        	else if (index2 >= 10)
		        	{
		        		// With the zero point on the top edge, the corner taken depends on whether
		        		// the value lies past point 16.
		        		if (index > 16)
		        			path.lineTo(299, 0);
		        		else
		        			path.lineTo(0, 0);
		        		path.lineTo(points[index2 - 1][0], points[index2 - 1][1]);
		        		path.lineTo(150, 150);
		        		path.lineTo(150, 300);
		        		path.lineTo(0, 299);
		        	}
		        	else
		        	{
		        		path.lineTo(0, 299);
		        		path.lineTo(points[index2 - 1][0], points[index2 - 1][1]);
		        		path.lineTo(150, 150);
		        		path.lineTo(150, 300);
		        		path.lineTo(0, 299);
		        	}
		        	maskCV.drawPath(path, paintMask);
		        	{
		        		paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        		maskCV.drawBitmap(led, null, new Rect(0, 0, led.getWidth(), led.getHeight()), paintMask);
		        	}
		        	canvas.drawBitmap(mask, null, bounds, null);
	        	}
	        }
		}
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 	getMeasuredWidth();
		// The height is set to the measured width, so the knob stays square.
		int height = 	width;
		
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean	onTouchEvent(MotionEvent e)
	{
		boolean ok = false;
		
		if (isEnabled())
		{
			float x = 			e.getX();
			float y = 			e.getY();
			float w = 			getWidth();
			float h = 			getHeight();
		
			getParent().requestDisallowInterceptTouchEvent(true);
			{
				int min = 				minValue;
				int max = 				maxValue;
				// Each quadrant turns its asin into a position along a 1.5π sweep that starts
				// below-left. Examples with -120..120: a touch straight left gives 40, so a value
				// of -80; straight up gives 120, so 0; straight right gives 200, so 80. Touches
				// deep in the bottom gap go past either end and are clamped. A touch exactly at
				// the centre makes asin NaN, which casts to 0 and gives minValue.
				int angle = 			0;
				
				// The knob covers three quarters of a turn; map the touch angle onto the value range
				if (x <= w / 2.0f)
				{
					double	sine = 	0;
					
					if (y >= h / 2.0f)
					{
						sine = Math.asin((h / 2.0 - y) / Math.sqrt(Math.pow(w / 2.0 - x, 2.0) + Math.pow(y - h / 2.0, 2)));
						angle = (int) ((sine + Math.PI * 0.25) * (max - min) / (Math.PI * 1.5)); 
					}
					else
					{
						sine = Math.asin((h / 2.0 - y) / Math.sqrt(Math.pow(w / 2.0 - x, 2.0) + Math.pow(h / 2.0 - y, 2.0)));
	        			angle = (int) ((sine + Math.PI * 0.25) * (max - min) / (Math.PI * 1.5));
					}
				}
				else if (x > w / 2.0f)
				{
					double sine = 	0;
					
					if (y >= h / 2.0f)
					{
						sine = Math.asin((y - h / 2.0) / Math.sqrt(Math.pow(x - w / 2.0, 2.0) + Math.pow(y - h / 2.0, 2)));
						angle = (int) ((sine + Math.PI * 1.25) * (max - min) / (Math.PI * 1.5));
					}
					else
					{
						sine = Math.asin((x - w / 2.0) / Math.sqrt(Math.pow(x - w / 2.0, 2.0) + Math.pow(h / 2.0 - y, 2.0)));
	        			angle = (int) ((sine + Math.PI * 0.75) * (max - min) / (Math.PI * 1.5));
					}
				}
				min += angle;
				min = (min < this.minValue ? this.minValue : min);
				value = min > this.maxValue ? this.maxValue : min;
				invalidate();
				// The listener is told on every handled event, moves and lifts included, even when
				// the value has not changed.
				if (listener != null)
					listener.onValueChanged(value);
				ok = true;
			}
		}
	    // A disabled knob returns false, leaving the event to other views.
	    return ok;
    }
	
	private int					value;
 	private int					minValue = 		-120;
 	private int					maxValue = 		120;
 	private float 				points[][] = 	new float[33][2];
 	/**
 	 * The label therefore turns through 274 degrees, from -137 to 137.
 	 */
 	private float 				minAngle = 		-360 + 223;
 	private float 				maxAngle = 		360 - 223;
 	private ValueChangeListener	listener;
	private RectF				bounds;

	private static Bitmap background;
	private static Bitmap label;
	private static Bitmap led;
}
