/*
 * Draws a horizontal progress bar: a rounded background filling the view and, inset by 1 dp, a
 * rounded bar whose width is progress/max of the inner width.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.syleno.audio.audioeditor.R;
import app.pkg.DivUtils;

public class MyProgressBar extends View
{

	private int progress = 0;
	private int max = 100;
	/**
	 * Field initialisers run after the View constructor, so resources are already reachable here.
	 */
	private float density = getResources().getDisplayMetrics().density;
	private Paint backgroundPaint;
	private int progressColor = DivUtils.getColorCompat(getResources(), R.color.progressColor);
	private Paint progressPaint;
	private float inset = 1 * density;

	public MyProgressBar(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(DivUtils.getColorCompat(getResources(), R.color.backgroundColor));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);

		// Copies anti-aliasing and fill style from the background paint, then swaps in the
		// progress colour; onDraw never changes its alpha.
		progressPaint = new Paint(backgroundPaint);
		progressPaint.setColor(progressColor);

	}

	public final void reset()
	{
		max = 100;
		invalidate();
	}

	public final void setProgress(int value)
	{
		progress = value;
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas p1)
	{
		if (isEnabled())
		{
			backgroundPaint.setAlpha(255);
		} else {
			backgroundPaint.setAlpha(40);
		}

		p1.drawRoundRect(0, 0, getWidth(), getHeight(), 5 * density, 5 * density, backgroundPaint);

		// For a 202 px view at density 1 the inner width is 200 px. Progress 50 of 100 gives 100
		// px, so the bar runs from x = 1 to x = 101.
		float width = (int)((getWidth() - 2 * inset) * progress / max);
		p1.drawRoundRect(inset, inset, width + inset, getHeight() - inset, 4 * density, 4 * density, progressPaint);

	}



}
