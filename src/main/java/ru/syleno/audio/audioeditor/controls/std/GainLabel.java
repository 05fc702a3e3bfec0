/*
 * A centred text label with light text and 1 dp padding that paints a shared nine-patch glow
 * bitmap before its text on each draw.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

public class GainLabel
		extends AppCompatTextView
{
	/**
	 * Decoded by the first instance and shared by all later ones.
	 */
	private static Bitmap glowBitmap;
	
    private final float density;


    public GainLabel(final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs);

        density = getResources().getDisplayMetrics().density;
		
		if (glowBitmap == null)
			glowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gain_label_glow);
		
		setTextColor(Color.parseColor("#eeeeee"));
		setGravity(Gravity.CENTER);

		final int pad = Math.round(density);
		setPadding(pad, pad, pad, pad);
	}

	
	@Override
	protected final void onDraw(final Canvas canvas)
	{
		// Drawn before super.onDraw so the text lands on top; the last argument is 0.6 of the
		// density, 1.2 at density 2.0.
		DivUtils.drawNinePatchInRect(glowBitmap, 6, canvas, null, density * 0.6f);
		super.onDraw(canvas);
	}

}
