/*
 * An EditText with white text that paints its own rounded, filled background before the normal
 * text drawing, and fades that background when disabled.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.syleno.audio.audioeditor.R;
import app.pkg.DivUtils;

public class MyEditText extends EditText
{
	private float density;
	private Paint backgroundPaint;

	public MyEditText(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);
		
		density = this.getResources().getDisplayMetrics().density;
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(DivUtils.getColorCompat(getResources(), R.color.backgroundColor));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		this.setTextColor(Color.WHITE);
		// Gives 6 dp of horizontal inner padding and none vertically, so the text stays clear of
		// the rounded corners.
		this.setPadding(Math.round(density*6), 0, Math.round(density*6), 0);
		
	}

	@Override
	protected final void onDraw(Canvas p1)
	{
		// Alpha 40 of 255 leaves a faint fill for a disabled field. super draws the text
		// afterwards, so it stays above the background.
		if (isEnabled())
		{
			backgroundPaint.setAlpha(255);
		} else {
			backgroundPaint.setAlpha(40);
		}
		p1.drawRoundRect(0, 0, getWidth(), getHeight(), 5*density, 5*density, backgroundPaint);
		super.onDraw(p1);
	}
	
}
