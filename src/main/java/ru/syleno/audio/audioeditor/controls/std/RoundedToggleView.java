/*
 * A square checkbox indicator with rounded corners. When checked and enabled it fills with the
 * accent colour; otherwise it uses the unchecked colour. An unchecked box gets a thin black
 * outline, and a checked box draws the icon bitmap scaled over the whole square. While disabled,
 * the fill and outline both drop to alpha 70. Its size is fixed at 18 dp, and setChecked does not
 * trigger a redraw.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

final class RoundedToggleView extends View {

	private boolean checked = false;
	private RectF bounds = new RectF();
	/**
	 * The density is read once and later scales the corner radius.
	 */
	private float density = getResources().getDisplayMetrics().density;
	private int colorChecked =
			DivUtils.getColorCompat(getResources(), R.color.accentColor);
	private int colorUnchecked = DivUtils.getColorCompat(getResources(), R.color.controlUnchecked);
	private Paint fillPaint = new Paint();
	private Paint strokePaint;
	private Bitmap icon;
	private int sizePx;

	public RoundedToggleView(Context context) {
		super(context);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(colorChecked);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(Color.BLACK);
		// The icon bitmap is built once here, at 200 × 200 with white, and then scaled into the
		// view's bounds on every draw.
		icon =
				DivUtils.drawableToBitmap(getResources(), R.drawable.toggle_icon, 200, 200,
						Color.WHITE);
		// This makes sure onDraw is called for this view.
		setWillNotDraw(false);
		sizePx = Math.round(18 * getResources().getDisplayMetrics().density);
	}

	static boolean isChecked(RoundedToggleView v) {
		return v.checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// The drawing area is a square whose side is the view height, which matches the square
		// size that onMeasure sets.
		bounds.set(0, 0, getHeight(), getHeight());
		if (checked && isEnabled()) {
			fillPaint.setColor(colorChecked);
		} else {
			fillPaint.setColor(colorUnchecked);
		}
		if (isEnabled()) {
			fillPaint.setAlpha(255);
		} else {
			fillPaint.setAlpha(70);
		}
		// The outline copies the fill alpha, so it fades together with the box when the view is
		// disabled.
		strokePaint.setAlpha(fillPaint.getAlpha());
		// The corner radius is 2 dp; with density 3.0 that is 6 px.
		canvas.drawRoundRect(bounds, 2 * density, 2 * density, fillPaint);
		if (!checked) {
			canvas.drawRoundRect(bounds, 2 * density, 2 * density, strokePaint);
		}
		if (checked) {
			// A null source rect draws the whole bitmap stretched to bounds, and a null paint
			// draws it with default settings.
			canvas.drawBitmap(icon, null, bounds, null);
		}
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(sizePx, sizePx);
	}
}
