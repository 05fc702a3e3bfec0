/*
 * Holds one curve's values, weight and name, along with an antialiased stroke paint and a fill
 * paint, both derived from a single ARGB color.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Набор данных для кривой
 */
final class CurveSeries {

	public float weight = 0;
	public float[] values = null;
	public String name = null;
	/**
	 * Получает/устанавливает стиль обводки
	 */
	public Paint strokePaint = null;
	/**
	 * Копия стиля обводки с прозрачностью, уменьшенной втрое
	 */
	public Paint fillPaint = null;

	public CurveSeries(final float[] _values, final float _weight, final int color, final String _name) {
		this.values = _values;
		this.weight = _weight;
		this.name = _name;

		// Only alpha is reduced, by integer division: alpha 255 gives 85 and alpha 2 gives 0,
		// while red, green and blue are kept.
		final int fillColor = Color.argb(Color.alpha(color) / 3, Color.red(color), Color.green(color), Color.blue(color));

		this.strokePaint = new Paint();
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(color);
		this.strokePaint.setAntiAlias(true);

		// Copying the stroke paint keeps its STROKE style and antialiasing, so only the color
		// differs.
		this.fillPaint = new Paint(this.strokePaint);
		this.fillPaint.setColor(fillColor);
	}

}
