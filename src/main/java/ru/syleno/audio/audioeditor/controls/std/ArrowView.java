/*
 * Draws a filled, anti-aliased triangle in the color field, pointing one of four ways chosen by
 * the protected direction field; pointUp changes the field and invalidates so onDraw redraws the
 * new shape.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;


public class ArrowView
		extends View
{
	/**
	 * Starts at 2, and pointUp sets 3. The switch reads it minus one, so case numbers need not
	 * equal these values.
	 */
	protected int direction = 2;
	/**
	 * Fill color of the triangle, read on every draw.
	 */
	protected int color = Color.BLACK;
	

	public ArrowView(final Context context)
	{
		super(context);
	}
	
	
	public ArrowView(final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public final void pointUp()
	{
		direction = 3;
		invalidate();
	}


	// android.view.View methods
	// region
	
	@Override
	protected final void onDraw(final Canvas canvas)
	{
		// A new Path and Paint are built on each draw, so changes to color or direction show on
		// the next invalidate.
		final Path path = new Path();

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setStrokeWidth(0);

		switch ((direction - 1))
		{
			// The tip sits 0.66 of the height in from the right edge; on a 60 by 30 view the
			// vertices are (60,0), (60,30) and (40.2,15).
			case 0:
				// arrow pointing left
				path.moveTo(canvas.getWidth(), 0);
				path.lineTo(canvas.getWidth(), canvas.getHeight());
				path.lineTo(canvas.getWidth() - canvas.getHeight() * 0.66f, canvas.getHeight() / 2.0f);
				path.lineTo(canvas.getWidth(), 0);
				canvas.drawPath(path, paint);
				break;

			case 1:
				// arrow pointing right
				path.lineTo(0, canvas.getHeight());
				path.lineTo(canvas.getHeight() * 0.66f, canvas.getHeight() / 2.0f);
				path.lineTo(0, 0);
				canvas.drawPath(path, paint);
				break;

			case 2:
				// arrow pointing down
				path.moveTo(0, canvas.getHeight() - canvas.getHeight() * 0.66f);
				path.lineTo(canvas.getWidth(), canvas.getHeight() - canvas.getHeight() * 0.66f);
				path.lineTo(canvas.getWidth() / 2.0f, canvas.getHeight());
				path.lineTo(0, canvas.getHeight() - canvas.getHeight() * 0.66f);
				canvas.drawPath(path, paint);
				break;

			case 3:
				// arrow pointing up
				path.moveTo(0, canvas.getHeight() * 0.66f);
				path.lineTo(canvas.getWidth(), canvas.getHeight() * 0.66f);
				path.lineTo(canvas.getWidth() / 2.0f, 0);
				path.lineTo(0, canvas.getHeight() * 0.66f);
				canvas.drawPath(path, paint);
				break;
		}
	}

	// endregion
}
