/*
 * A fixed-size circular radio indicator. It draws a filled disc, using the accent colour only when
 * the view is both checked and enabled, and adds a white centre dot whenever it is checked.
 * Disabled views are drawn at reduced alpha. setChecked only stores the flag, so the caller must
 * invalidate the view to see the change.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

final class CircleRadioView extends View {

	private int colorChecked =
			DivUtils.getColorCompat(getResources(), R.color.accentColor);
	private int colorUnchecked = DivUtils.getColorCompat(getResources(), R.color.controlUnchecked);
	private boolean checked = false;
	private Paint fillPaint = new Paint();
	private Paint dotPaint;
	private int sizePx;

	public CircleRadioView(Context context) {
		super(context);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(colorChecked);
		dotPaint = new Paint(fillPaint);
		dotPaint.setColor(Color.WHITE);
		// The 18 dp size is converted to whole pixels once, at construction; with density 2.0 it
		// becomes 36 px.
		sizePx = Math.round(18 * getResources().getDisplayMetrics().density);
	}

	static boolean isChecked(CircleRadioView v) {
		return v.checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		// A checked but disabled view still uses the unchecked colour, so it can be told apart
		// only by its dot.
		if (checked && isEnabled()) {
			fillPaint.setColor(colorChecked);
		} else {
			fillPaint.setColor(colorUnchecked);
		}
		if (isEnabled()) {
			fillPaint.setAlpha(255);
		} else {
			// An alpha of 70 out of 255 leaves the disc at roughly a quarter of full opacity while
			// disabled.
			fillPaint.setAlpha(70);
		}
		// The height serves as both centre coordinates and the radius, which relies on the square
		// size that onMeasure forces.
		canvas.drawCircle(getHeight() / 2f, getHeight() / 2f, getHeight() / 2f, fillPaint);
		if (checked) {
			// The dot radius is half the outer radius. dotPaint's alpha is never changed, so the
			// dot stays fully opaque even when the view is disabled.
			canvas.drawCircle(getHeight() / 2f, getHeight() / 2f, getHeight() / 4f, dotPaint);
		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This overrides whatever the super call measured, so the view stays sizePx square
		// regardless of the parent's measure specs.
		setMeasuredDimension(sizePx, sizePx);
	}
}
