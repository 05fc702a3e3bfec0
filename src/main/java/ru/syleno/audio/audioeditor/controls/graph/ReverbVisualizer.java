/*
 * Draws a chart on a piecewise-linear frequency axis over a tiled background: grid lines in a band
 * starting at the range frequency, a filled triangle just past that band, axis labels and a
 * three-row legend. setRange, setLevel and setScale only store a value and invalidate, and onDraw
 * derives every pixel position from the three values. onMeasure must run before onDraw, because it
 * builds _bounds, which both coordinate helpers read. Legend text comes from the
 * LocalizationManager when one is set, otherwise from the default string map.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;
import app.pkg.DivUtils;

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

public class ReverbVisualizer extends View implements LocalizedModule {
	private Context _context = null;
	private float _density;
	private RectF _bounds;
	private Paint _axisPaint;
	private Paint _labelPaint;
	private Paint _boldLabelPaint;
	private int _axisColor = Color.argb(240, 255, 16, 16);
	private int _gridColor = Color.argb(240, 255, 216, 36);
	private Paint _gridPaint;
	private int _curveColor = Color.argb(255, 1, 186, 140);
	private int _labelColor = Color.argb(255, 232, 232, 232);
	private Paint _curvePaint;
	/**
	 * Static, so the background is shared by every instance and decoded only once, on the first
	 * draw.
	 */
	private static Bitmap _backgroundBitmap;
	private float _scale = 1.0f;
	private float _range = 100.0f;
	private int _level = 100;
	/**
	 * These pixel x ranges are recomputed on each draw: _fillBounds holds the grid band and
	 * _outBounds holds the triangle.
	 */
	private int[] _fillBounds = new int[2];
	private int[] _outBounds = new int[2];
	private LocalizationManager _localizer;
    private HashMap _localizedStrings;

	private final String _firstLegendKey = StringDecoder.ds(new byte[]{});
	private final String _secondLegendKey = StringDecoder.ds(new byte[]{});
	private final String _thirdLegendKey = StringDecoder.ds(new byte[]{});

	public ReverbVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		_density = _context.getResources().getDisplayMetrics().density;
	}
	/**
	 * Возвращает X координату по частоте (кусочно-линейная шкала)
	 */
	private int xForFrequency(float frequency) {
		// Seven segments map frequency to fixed width fractions: 0–500 to 0–12%, 500–1000 to
		// 12–25%, 1000–2000 to 25–38%, 2000–4500 to 38–50%, 4500–10000 to 50–67%, 10000–22500 to
		// 67–84%, and above that 16% per 22500, so 45000 reaches the right edge. Example: 1500
		// gives 0.25 + 500 × 0.13 / 1000 = 0.315 of the width, plus left.
		float width = _bounds.width();
		float left = _bounds.left;
		if (frequency <= 46000.0f && frequency > 22500.0f) {
			return Math.round((frequency - 22500.0f) * 0.16f / 22500.0f * width + (0.84f * width + left));
		}
		if (frequency <= 22500.0f && frequency > 10000.0f) {
			return Math.round((frequency - 10000.0f) * 0.17f / 12500.0f * width + (0.67f * width + left));
		}
		if (frequency <= 10000.0f && frequency > 4500.0f) {
			return Math.round((frequency - 4500.0f) * 0.17f / 5500.0f * width + (0.5f * width + left));
		}
		if (frequency <= 4500.0f && frequency > 2000.0f) {
			return Math.round((frequency - 2000.0f) * 0.12f / 2500.0f * width + (0.38f * width + left));
		}
		if (frequency <= 2000.0f && frequency > 1000.0f) {
			return Math.round((frequency - 1000.0f) * 0.13f / 1000.0f * width + (0.25f * width + left));
		}
		if (frequency <= 1000.0f && frequency > 500.0f) {
			return Math.round((frequency - 500.0f) * 0.13f / 500.0f * width + (0.12f * width + left));
		}
		if (frequency <= 500.0f && frequency >= 0f) {
			return Math.round(frequency * 0.12f / 500.0f * width + left);
		}
		// Frequencies below 0 or above 46000 return 0, regardless of _bounds.left.
		return 0;
	}
	/**
	 * Устанавливает масштаб
	 *
	 * @param percentage масштаб в процентах
	 */
	public final void setScale(int percentage) {
		// A percentage of 100 gives a factor of 1.0; the factor widens the falling slope in
		// yForValue and moves the triangle end in onDraw.
		_scale = (float) percentage / 100.0f;
		invalidate();
	}
	/**
	 * Возвращает Y для значения frequency и X
	 */
	private int yForValue(float frequency, int x) {
		// The line starts at 90% of the bounds height at the frequency's x and falls linearly to 0
		// over (width − that x) × _scale pixels, with x taken relative to _bounds.left. Example:
		// width 1000, frequency 500 (x 120) and scale 1 give a span of 880, so x 560 yields 45% of
		// the height.
		float height = _bounds.height() * 0.9f;
		float leftX = xForFrequency(frequency) - _bounds.left;
		float rightX = (_bounds.width() - leftX) * _scale;
		// Points before the start or past the span get height 0.
		if (x < leftX || x > leftX + rightX) {
			return 0;
		}
		return (int) (height - (x - leftX) * height / rightX);
	}
	/**
	 * Устанавливает класс локализации
	 */
	public final void setLocalizer(LocalizationManager value) {
		_localizer = value;
		invalidate();
	}
	/**
	 * Устанавливает начальное значение и обновляет визуализатор
	 */
	public final void setRange(int value) {
		_range = (float)value;
		invalidate();
	}
	/**
	 * Устанавливает уровень и обновляет визуализатор
	 */
	public final void setLevel(int value) {
		// The level is read as a percentage: it moves the band end and the triangle end, and it
		// sets how fast the grid spacing grows.
		_level = value;
		invalidate();
	}

    @Override
    public final Map getDefaultLocalizedStrings() {
        // Built on the first call and cached; the outer map has one entry, under
        // LocalizationManager.messageKey, which holds the key-to-text map that onDraw reads when
        // no localizer is set.
        if (_localizedStrings == null) {
			_localizedStrings = new HashMap();
            final HashMap localizedStringsMessages = new HashMap();
			final String firstLegendText = StringDecoder.ds(new byte[]{});
			localizedStringsMessages.put(_firstLegendKey, firstLegendText);
			final String secondLegendText = StringDecoder.ds(new byte[]{});
			localizedStringsMessages.put(_secondLegendKey, secondLegendText);
			final String thirdLegendText = StringDecoder.ds(new byte[]{});
			localizedStringsMessages.put(_thirdLegendKey, thirdLegendText);
			_localizedStrings.put(LocalizationManager.messageKey, localizedStringsMessages);
        }
        return _localizedStrings;
    }

	@Override
	public final String getLocalizationModuleName() {
        return StringDecoder.ds(new byte[]{});
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float startX = xForFrequency(_range);
		// The band ends level / 100 × 500 + 100 above the range, so range 1000 and level 50 give
		// frequency 1350.
		float endX = xForFrequency((float) _level / 100.0f * 500.0f + (_range + 100.0f));
		float scaled = _scale * 150.0f;
		// The triangle end is (level × 0.08 + 1) × f × 1000 + range, where f is a piecewise
		// function of _scale × 150 that is continuous (0.2 at 50, 1.0 at 100). Example: scale 0.5
		// gives 75, so f = 25 × 0.016 + 0.2 = 0.6, and with level 50 and range 1000 the end is 5 ×
		// 0.6 × 1000 + 1000 = 4000.
		float endInX = xForFrequency(((float) _level * 2.0f * 0.04f + 1.0f) * (scaled >= 100.0f
				? (scaled - 100.0f) * 0.08f + 1.0f
				: scaled >= 50.0f ? (scaled - 50.0f) * 2.0f / 100.0f * 0.8f + 0.2f : scaled / 50.0f * 0.2f) * 1000.0f + _range);
		_fillBounds[0] = (int) startX;
		_fillBounds[1] = (int) endX;
		// The triangle starts one pixel right of the band end, so it does not cover the first grid
		// line.
		_outBounds[0] = (int) endX + 1;
		_outBounds[1] = (int) endInX;
		if (_backgroundBitmap == null) {
			_backgroundBitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.music_minus);
		}
		DivUtils.drawBorderTiles(this, canvas, _backgroundBitmap, 3);

		if (_gridPaint == null) {
			_gridPaint = new Paint();
			_gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			_gridPaint.setColor(_gridColor);
			_gridPaint.setStrokeWidth(2);
			_gridPaint.setAntiAlias(true);
		}
		float stepX = 1f;
		// Grid lines run leftward from the band end to its start, each reaching the height that
		// yForValue gives for the range. The step is multiplied each time by 2.2 − level / 100: at
		// level 100 the steps go 1, 1.2, 1.44 and so on, and at level 0 each step grows 2.2 times.
		// Above level 120 the factor is below 1 and the steps shrink.
		for (float x = _fillBounds[1]; x > _fillBounds[0]; x -= stepX) {
			canvas.drawLine(x, _bounds.bottom, x, _bounds.bottom - yForValue(_range, (int) (x - _bounds.left)),_gridPaint);
			stepX *= 1.2f - (float) _level / 100.0f + 1.0f;
		}

		// Рисуем кривую
		if (_curvePaint == null) {
			_curvePaint = new Paint();
			_curvePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			_curvePaint.setColor(_curveColor);
			_curvePaint.setStrokeWidth(2);
		}
		// The triangle is skipped when its end falls at or left of its start, for example when a
		// low scale puts the end inside the band.
		if (_outBounds[1] > _outBounds[0]) {
			// The path rises along a vertical edge at the start to the range curve's height, then
			// slopes down to the baseline at the end.
			Path curvePath = new Path();
			curvePath.moveTo(_outBounds[0], _bounds.bottom);
			curvePath.lineTo(_outBounds[0], _bounds.bottom - yForValue(_range, (int) (_outBounds[0] - _bounds.left)));
			curvePath.lineTo(_outBounds[1], _bounds.bottom);
			curvePath.lineTo(_outBounds[0], _bounds.bottom);
			canvas.drawPath(curvePath, _curvePaint);
		}

		// Рисуем вертикальную ось
		if (_axisPaint == null) {
			_axisPaint = new Paint();
			_axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			_axisPaint.setColor(_axisColor);
			_axisPaint.setStrokeWidth(2);
			_axisPaint.setAntiAlias(true);
		}
		canvas.drawLine(_bounds.left, _bounds.top, _bounds.left, _bounds.bottom,
				_axisPaint);

		// Рисуем горизонтальную ось с подписями
		if (_labelPaint == null) {
			_labelPaint = new Paint();
			_labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			_labelPaint.setColor(_labelColor);
			_labelPaint.setStrokeWidth(1);

			_labelPaint.setTextSize((float) (7 + 2) * _density);
			_labelPaint.setAntiAlias(true);
		}
		if (_boldLabelPaint == null) {
			_boldLabelPaint = new Paint(_labelPaint);
			_boldLabelPaint.setStyle(Paint.Style.FILL);
			_boldLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		canvas.drawLine(_bounds.left, _bounds.bottom, _bounds.right, _bounds.bottom, _labelPaint);
					
		String label = "0";
		// Labels are centered by half their _labelPaint width and sit 7dp above the view bottom,
		// inside the 20dp bottom margin.
		canvas.drawText(label,
				_bounds.left - _labelPaint.measureText(label) / 2.0f,
				getHeight() - 7 * _density, _boldLabelPaint);
		label = "";
		canvas.drawText(label,
				_bounds.right + 11 * 2 * _density
						- _labelPaint.measureText(label) / 2.0f,
				getHeight() - 7 * _density, _boldLabelPaint);
		// Labels are frequencies in thousands, placed at the fixed width fractions 1/8, 1/4, 3/8,
		// 1/2, 2/3, 5/6 and 1, which approximate the xForFrequency breakpoints of 12%, 25%, 38%,
		// 50%, 67%, 84% and 100%.
		label = "45.0";
		canvas.drawText(label, _bounds.right - _labelPaint.measureText(label) / 2.0f,
				getHeight() - 7 * _density, _boldLabelPaint);
		label = "0.5";
		canvas.drawText(label, _bounds.left + _bounds.width() / 8.0f
				- _labelPaint.measureText(label) / 2.0f, getHeight() - 7
				* _density, _boldLabelPaint);
		label = "1.0";
		canvas.drawText(label, _bounds.left + _bounds.width() / 4.0f
				- _labelPaint.measureText(label) / 2.0f, getHeight() - 7
				* _density, _boldLabelPaint);
		label = "2.0";
		canvas.drawText(label, _bounds.left + _bounds.width() / 8.0f * 3.0f
				- _labelPaint.measureText(label) / 2.0f, getHeight() - 7
				* _density, _boldLabelPaint);
		label = "4.5";
		canvas.drawText(label, _bounds.right - _bounds.width() / 2.0f
				- _labelPaint.measureText(label) / 2.0f, getHeight() - 7
				* _density, _boldLabelPaint);
		label = "10.0";
		canvas.drawText(label, _bounds.left + _bounds.width() / 2.0f + _bounds.width() / 2.0f/3.0f
				- _labelPaint.measureText(label) / 2.0f, getHeight() - 7
				* _density, _boldLabelPaint);
		label = "22.5";
		canvas.drawText(label, _bounds.left + _bounds.width() / 2.0f + _bounds.width() / 2.0f/3.0f*2.0f
				- _labelPaint.measureText(label) / 2.0f, getHeight() - 7
				* _density, _boldLabelPaint);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
        textPaint.setTextSize((float) (9 + 2) * _density);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] textList = null;
		if (_localizer != null) {
			textList = new String[]{
				_localizer.getMessageLabel(this, _firstLegendKey),
				_localizer.getMessageLabel(this, _secondLegendKey),
				_localizer.getMessageLabel(this, _thirdLegendKey)
				};
		} else {
			// Called for its side effect of filling _localizedStrings before the map is read
			// directly.
			getDefaultLocalizedStrings();
			textList = new String[]{
				(String) ((Map)_localizedStrings.get(LocalizationManager.messageKey)).get(_firstLegendKey),
				(String) ((Map)_localizedStrings.get(LocalizationManager.messageKey)).get(_secondLegendKey),
				(String) ((Map)_localizedStrings.get(LocalizationManager.messageKey)).get(_thirdLegendKey)
			};
		}
		float textWidth = 0.0f;
		for (String text : textList) {
			float curTextWidth = textPaint.measureText(text);
			if (curTextWidth > textWidth) {
				textWidth = curTextWidth;
			}
		}
		
        // Рисуем легенду
        float height = _bounds.top;
        // Each row has a swatch line, padding wide, at the left of the legend, with its text
        // starting 4dp past the swatch. Example: density 2 and widest text 100 give width 160, a
        // swatch from getWidth() − 160 to getWidth() − 140, and text at getWidth() − 136.
        float width = 30 * _density + textWidth;
        float padding = 10 * _density;
        float left = getWidth() - width + padding;
        float right = left + 4 * _density;
        float textStep = 16 * _density;
        float textY = height;

        Rect bounds = new Rect();
        textPaint.getTextBounds(textList[0], 0, 1, bounds);
        // Half the first character's ascent is added to each row's y so the text sits roughly
        // centered on its swatch.
        float fontHeight = Math.abs((float) bounds.top) / 2.0f;
		// Each swatch uses the paint of the element it names (axis, then grid, then curve), with
		// rows 16dp apart.
		canvas.drawLine(getWidth() - width, height, getWidth() - width + padding, height, _axisPaint);
        canvas.drawText(textList[0], right, textY + fontHeight, textPaint);
        textY += textStep;
		canvas.drawLine(getWidth() - width, height + textStep, getWidth() - width + padding, height + textStep, _gridPaint);
        canvas.drawText(textList[1], right, textY + fontHeight, textPaint);
        textY += textStep;
		canvas.drawLine(getWidth() - width, height + textStep * 2, getWidth() - width + padding, height + textStep * 2, _curvePaint);
        canvas.drawText(textList[2], right, textY + fontHeight, textPaint);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		_density = getResources().getDisplayMetrics().density;

		// Margins are 17dp left, 14dp top, 44dp right and 20dp bottom; the bottom margin holds the
		// axis labels.
		_bounds = new RectF(17 * _density,
				14 * _density,
				getMeasuredWidth() - 44 * _density,
				getMeasuredHeight() - 20 * _density);
		RectF rightRect = new RectF(0, getMeasuredHeight() - 20 * _density,
				getMeasuredWidth(),
				getMeasuredHeight());
	}
}
