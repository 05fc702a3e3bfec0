/*
 * Custom View that draws a reverb picture over a piecewise-scaled x axis: a filled decay area
 * starting at the cutoff, a triangular band after it whose length grows with scale and decay, axis
 * tick labels and a three-row legend. The setters store their value and invalidate, and onDraw
 * recomputes every x bound from the stored values on each pass. onMeasure must run before onDraw,
 * because it creates plotRect, which toX, toY and all drawing read. Legend text comes from the
 * ControlParams formatter when one is set, and otherwise from the default-language map that
 * getLabels builds lazily.
 */
package ru.syleno.audio.audioconverter.controls.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioconverter.model.ControlParams;
import ru.syleno.audio.audioconverter.model.Localizable;
import ru.syleno.audio.audioconverter.util.StringDecoder;
import ru.syleno.free.audio.converter.R;

public class ReverbVisualizer extends View implements Localizable
{

	/**
	 * Read in every constructor and read again in onMeasure before the plot insets are computed.
	 */
	private float density;

	private int dangerColor = Color.argb(240, 255, 16, 16);
	private int warnColor = Color.argb(240, 255, 216, 36);
	private int accentColor = Color.argb(255, 1, 186, 140);
	private int textColor = Color.argb(255, 232, 232, 232);
	private Context context;
	private RectF plotRect;
	private Paint curvePaint;
	private Paint fillPaint;
	private Paint labelPaint;
	private Paint peakPaint;
	private Paint gridPaint;

	/**
	 * setScale divides by 100, so 100 gives 1.0; the value widens the decay slope in toY and sets
	 * the band length through toRSTR.
	 */
	private float scale = 1f;
	/**
	 * Left edge of the decay area on the x axis, and also the threshold from which toY starts its
	 * falling line.
	 */
	private float cutoff = 100f;
	private int decay = 100;
	/**
	 * Pixel x bounds computed in onDraw; bandX starts one pixel after curveX ends, so the two
	 * areas sit side by side.
	 */
	private int[] curveX = new int[2]; // границы x времени затухания
	private int[] bandX = new int[2];
	/**
	 * Lookup keys for the three legend rows, used both with the formatter and with labelMap.
	 */
	private final String keyLow = 
		StringDecoder.ds(new byte[] {});
	private final String keyMid = 
		StringDecoder.ds(new byte[] {});
	private final String keyHigh = 
		StringDecoder.ds(new byte[] {});

	/**
	 * Static, so the bitmap is decoded once and shared by all instances.
	 */
	private static Bitmap background;
	private Map labelMap;
	private ControlParams formatter;

	public ReverbVisualizer(Context context)
	{
		super(context);
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
	}

	public ReverbVisualizer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
	}

	public ReverbVisualizer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		density = this.context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Piecewise-linear map of 0..46000 onto seven segments whose left edges sit at 0, 0.12, 0.25,
	 * 0.38, 0.50, 0.67 and 0.84 of the plot width. For example, with width 400, left 34 and freq
	 * 1500, x = 400 × (0.13 × 500 / 1000) + 34 + 100 = 160. Values outside 0..46000 return 0, not
	 * the plot's left edge.
	 */
	private int toX(float freq)
	{
		float x = 0;

		float x_scale = 0.12f;
		float two = this.plotRect.width();
		float offset = this.plotRect.left;

		if (freq <= 46000 && freq > 22500)
		{
			x_scale = 0.16f;
			x = two * (x_scale * (freq - 22500) / 22500) + (offset + two * 0.84f);
		}

		else if (freq <= 22500 && freq > 10000)
		{
			x_scale = 0.17f;
			x = two * (x_scale * (freq - 10000) / 12500) + (offset + two * 0.67f);
		}

		else if (freq <= 10000 && freq > 4500)
		{
			x_scale = 0.17f;
			x = two * (x_scale * (freq - 4500) / 5500) + (offset + two * 0.50f);
		}

		else if (freq <= 4500 && freq > 2000)
		{
			x_scale = 0.12f;
			x = two * (x_scale * (freq - 2000) / 2500) + (offset + two * 0.38f);
		}

		else if (freq <= 2000 && freq > 1000)
		{
			x_scale = 0.13f;
			x = two * (x_scale * (freq - 1000) / 1000) + (offset + two * 0.25f);
		}

		else if (freq <= 1000 && freq > 500)
		{
			x_scale = 0.13f;
			x = two * (x_scale * (freq - 500) / 500) + (offset + two * 0.12f);
		}

		else if (freq <= 500 && freq >= 0)
		{
			x_scale = 0.12f;
			x = two * (x_scale * freq / 500) + offset;
		}

		return Math.round(x);
	}

	/**
	 * Line falling from 90% of the plot height at the threshold's x down to 0 at that x plus the
	 * remaining width times scale; points outside give 0. For example, with h 180, a threshold
	 * offset of 100, availWidth 300 and fromLeft 250, the result is 180 − 150 × 180 / 300 = 90.
	 */
	private int toY(float y_scale, float threshold, int fromLeft)
	{
		float h = this.plotRect.height();
		h *= 0.9f;

		float left = this.toX(threshold) - this.plotRect.left;
		float availWidth = this.plotRect.width() - left;
		availWidth *= this.scale;
		if (fromLeft < left || fromLeft > left + availWidth)
		{
			return 0;
		}

		float yVal = h - ((fromLeft - left) * h / availWidth);

		return (int)yVal;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float startTime = this.cutoff;
		// With the default cutoff of 100 and decay of 100, the decay area ends at 100 + 100 + 500
		// = 700.
		float endTime = this.cutoff + 100 + 500 * (decay / 100f);
		// With scale 1 and decay 100, toRSTR gives 5 × 9 = 45, so the band ends at 45000 + 100 =
		// 45100.
		float bandEnd = this.toRSTR(scale, decay) * 1000 + startTime;

		curveX[0] = (int) toX(startTime);
		curveX[1] = (int) toX(endTime);

		bandX[0] = curveX[1] + 1;
		bandX[1] = (int) toX(bandEnd);

		if (background == null)
		{
			background = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.reverb_bg);
		}
		android.support.v4.e.a_2.a(this, canvas, background, 3);

		// # 1 draw area.
		if (this.fillPaint == null)
		{
			this.fillPaint = new Paint();
			this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.fillPaint.setColor(this.warnColor);
			this.fillPaint.setStrokeWidth(2f);
			this.fillPaint.setAntiAlias(true);
		}
		// Vertical lines are drawn from the right end leftward, with each gap multiplied by 2.2 −
		// decay/100. At decay 100 the gaps are 1, 1.2, 1.44 and so on, so the fill grows sparser
		// toward the cutoff.
		float step = 1;
		for (float lineX = curveX[1]; lineX > curveX[0]; lineX -= step)
		{
			canvas.drawLine(lineX, this.plotRect.bottom, lineX,
					this.plotRect.bottom - this.toY(0.9f, cutoff, (int)(lineX - plotRect.left)), this.fillPaint);
			step *= (1.2f - decay / 100f) + 1;
		}

		// draw bandwidth area.
		if (this.peakPaint == null)
		{
			this.peakPaint = new Paint();
			this.peakPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.peakPaint.setColor(this.accentColor);
			this.peakPaint.setStrokeWidth(2f);
		}
		// The triangle runs up from the baseline at bandX[0] to the decay line's height there and
		// slopes down to the baseline at bandX[1]; it is skipped when toX puts the end at or
		// before the start, for example when it returns 0 above 46000.
		if (bandX[1] > bandX[0])
		{
			Path triangle = new Path();

			triangle.moveTo(bandX[0], this.plotRect.bottom);
			triangle.lineTo(bandX[0],
					this.plotRect.bottom - this.toY(0.9f, this.cutoff, (int)(bandX[0] - plotRect.left)));
			triangle.lineTo(bandX[1], this.plotRect.bottom);
			triangle.lineTo(bandX[0], this.plotRect.bottom);

			canvas.drawPath(triangle, peakPaint);

		}

		// # 3 draw Power line
		if (this.curvePaint == null)
		{
			this.curvePaint = new Paint();
			this.curvePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.curvePaint.setColor(this.dangerColor);
			this.curvePaint.setStrokeWidth(2f);
			this.curvePaint.setAntiAlias(true);
		}
		canvas.drawLine(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom, this.curvePaint);

		if (this.gridPaint == null)
		{
			this.gridPaint = new Paint();
			this.gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.gridPaint.setColor(textColor);

			this.gridPaint.setStrokeWidth(1f);
			this.gridPaint.setTextSize(9 * density);
			this.gridPaint.setAntiAlias(true);
		}

		if (this.labelPaint == null)
		{
			// Copies gridPaint, so the labels share its 9 dp size and text color but are filled
			// and bold.
			this.labelPaint = new Paint(this.gridPaint);
			this.labelPaint.setStyle(Paint.Style.FILL);
			this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		canvas.drawLine(plotRect.left, plotRect.bottom, plotRect.right, plotRect.bottom,
				this.gridPaint); // базовая линия

		// Each tick label is centered on its x by subtracting half its width measured with
		// gridPaint, with the baseline 7 dp above the view's bottom.
		canvas.drawText("0", plotRect.left - gridPaint.measureText("0") / 2,
				this.getHeight() - (7 * density), this.labelPaint);

		canvas.drawText("", plotRect.right + (22 * density)
				- gridPaint.measureText("") / 2, this.getHeight() - (7 * density), this.labelPaint);

		canvas.drawText("45.0", plotRect.right - gridPaint.measureText("45.0") / 2, this.getHeight()
				- (7 * density), this.labelPaint);

		// Ticks sit at 1/8, 1/4 and 3/8 of the width, at the half, and at the half plus one or two
		// sixths, close to the segment edges that toX uses (0.12, 0.25, 0.38, 0.50, 0.67 and
		// 0.84).
		canvas.drawText("0.5", plotRect.left + (plotRect.width() / 8)
				- gridPaint.measureText("0.5") / 2, this.getHeight() - (7 * density), this.labelPaint);

		canvas.drawText("1.0", plotRect.left + (plotRect.width() / 4)
				- gridPaint.measureText("1.0") / 2, this.getHeight() - (7 * density), this.labelPaint);

		canvas.drawText("2.0", plotRect.left + ((plotRect.width() / 8) * 3)
				- gridPaint.measureText("2.0") / 2, this.getHeight() - (7 * density), this.labelPaint);

		canvas.drawText("4.5", plotRect.right - (plotRect.width() / 2) * 1
				- gridPaint.measureText("4.5") / 2, this.getHeight() - (7 * density), this.labelPaint);

		canvas.drawText("10.0", plotRect.left + ((plotRect.width() / 2) * 1)
				+ ((plotRect.width() / 2) / 3) * 1 - gridPaint.measureText("10.0") / 2, this.getHeight()
				- (7 * density), this.labelPaint);

		canvas.drawText("22.5", plotRect.left + ((plotRect.width() / 2) * 1)
				+ ((plotRect.width() / 2) / 3) * 2 - gridPaint.measureText("22.5") / 2, this.getHeight()
				- (7 * density), this.labelPaint);

		// drawLabels uses curvePaint, fillPaint and peakPaint, which the steps above have just
		// created.
		this.drawLabels(canvas);
	}

	/**
	 * Draws a right-aligned legend whose three rows are marked in the colors of the power line,
	 * the decay fill and the band, so each row names one drawn element.
	 */
	private void drawLabels(Canvas canvas)
	{
		Paint valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(11 * this.density);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setStrokeWidth(1);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);

		String[] labels;
		if (this.formatter != null)
		{
			labels = new String[]{formatter.getLabel(this, this.keyLow),
					formatter.getLabel(this, this.keyMid),
					formatter.getLabel(this, this.keyHigh)};

		} else // дефолтные значения
		{
			this.getLabels();

			// Without a formatter, the labels come from the default-language map that getLabels
			// creates on first use.
			labels = new String[]{(String) ((Map)labelMap.get(ControlParams.DEFAULT_LANGUAGE)).get(this.keyLow),
					(String) ((Map)labelMap.get(ControlParams.DEFAULT_LANGUAGE)).get(this.keyMid),
					(String) ((Map)labelMap.get(ControlParams.DEFAULT_LANGUAGE)).get(this.keyHigh)};
		}

		float width = 0;

		for (int i = 0; i < labels.length; i++)
		{
			float a = valuePaint.measureText(labels[i]);
			if (a > width)
			{
				width = a;
			}
		}

		float label_top = this.plotRect.top;
		// For example, at width 600, density 2 and a widest label of 80 px, the mark spans
		// 460..480, the text starts at 488 and the rows are 32 px apart.
		float label_end_x = this.getWidth() - (width + 30 * density);
		float label_mark = label_end_x + (10 * density);
		float label_text = label_mark + (4 * density);
		float label_height = 16 * density;

		int row = 0;

		// mark
		Rect textBounds = new Rect();
		// Only the first character's bounds are measured; half its height above the baseline moves
		// each text down so it centers on its mark line.
		valuePaint.getTextBounds(labels[0], 0, 1, textBounds);
		float text_opt_height = Math.abs(textBounds.top) / 2f;

		// row 1
		canvas.drawLine(label_end_x, label_top, label_mark, label_top, curvePaint);

		canvas.drawText(labels[row], label_text, label_top + text_opt_height, valuePaint);
		row += 1;

		// row 2
		canvas.drawLine(label_end_x, label_top + label_height,
				label_mark, label_top + label_height,
				fillPaint);

		canvas.drawText(labels[row], label_text, label_top + text_opt_height + label_height,
				valuePaint);
		row += 1;

		// row 3
		canvas.drawLine(label_end_x, label_top + 2 * label_height,
				label_mark, label_top + 2 * label_height, peakPaint);

		canvas.drawText(labels[row], label_text, label_top + text_opt_height + 2 * label_height,
				valuePaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.density = this.getResources().getDisplayMetrics().density;
		// The insets are 17 dp left, 14 dp top, 44 dp right and 20 dp bottom; at 600×300 px and
		// density 2 the plot is 34,28 to 512,260.
		this.plotRect = 
				new RectF(17 * density, 14 * density,
					this.getMeasuredWidth() - (44 * density),
					this.getMeasuredHeight() - (density * 20));

		RectF buttonRect = new RectF(0, getMeasuredHeight() - (20 * density),
				this.getMeasuredWidth(), this.getMeasuredHeight());

	}

	public void setScale(int scale)
	{
		// For example, 150 gives a scale of 1.5.
		this.scale = scale / 100f;
		this.invalidate();
	}

	public void setFormatter(ControlParams formatter)
	{
		this.formatter = formatter;
		this.invalidate();
	}

	public void setCutoff(int hertz)
	{
		this.cutoff = hertz;
		this.invalidate();
	}

	public void setDecay(int decay)
	{
		this.decay = decay;
		this.invalidate();
	}

	// кусочно-линейная зависимость от масштаба, умноженная на поправку по затуханию
	private float toRSTR(float mult, int rt_curve)
	{
		float v;

		mult *= 150f;

		if (mult >= 100)
		{
			v = (mult - 100) * 0.08f + 1;
		} else if (mult >= 50)
		{
			v = (mult - 50) * 2f / 100f * 0.8f + 0.2f;
		} else
		{
			v = mult / 50f * 0.2f;
		}

		return v * (rt_curve * 2f * 0.04f + 1);
	}

	@Override
	public Map getLabels()
	{
		// Built once: the outer map is keyed by language and the inner map takes each legend key
		// to its label text.
		if (this.labelMap == null)
		{
			this.labelMap = new HashMap();
			Map reverbLabels = new HashMap();

			reverbLabels.put(keyLow, 
				StringDecoder.ds(new byte[] {}));
			reverbLabels.put(keyMid, 
				StringDecoder.ds(new byte[] {}));
			reverbLabels.put(keyHigh, 
				StringDecoder.ds(new byte[] {}));

			this.labelMap.put(ControlParams.DEFAULT_LANGUAGE, reverbLabels);
		}

		return labelMap;
	}

	@Override
	public String getTitle()
	{
		return StringDecoder.ds(new byte[] {});
	}

}
