/*
 * Draws horizontal level bars, one row per entry in levels, each built from 3-pixel segments
 * spaced 5 pixels apart and colored green, yellow or red by position. updateLevels only raises
 * levels. While the view is attached a BarDecayTask runs every 50 ms, and between start and stop
 * an AnalyzerPollTask for the given player also runs every 50 ms. getLevels hands out the array
 * itself.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.SoundPlayer;
import ru.syleno.audio.audioeditor.R;
import app.pkg.DivUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

/**
 * Класс управления спектроанализатором
 */
public class SpectrumAnalyzer extends View {
	private int[] levels;
	private Paint lowPaint;
	private Paint midPaint;
	private Paint highPaint;
	private Timer refreshTimer;
	private Timer decayTimer;

	static int[] getLevels(SpectrumAnalyzer value) {
		return value.levels;
	}

	public SpectrumAnalyzer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int colorGreen = DivUtils.getColorCompat(getResources(), R.color.spectrum_green);
		int colorYellow = DivUtils.getColorCompat(getResources(), R.color.spectrum_yellow);
		int colorRed = DivUtils.getColorCompat(getResources(), R.color.spectrum_red);
		levels = new int[2];
		lowPaint = new Paint();
		midPaint = new Paint();
		highPaint = new Paint();
		lowPaint.setColor(colorGreen);
		lowPaint.setStyle(Paint.Style.FILL);
		midPaint.setColor(colorYellow);
		midPaint.setStyle(Paint.Style.FILL);
		highPaint.setColor(colorRed);
		highPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		decayTimer = new Timer();
		// The Handler is bound to the Looper of the thread running this method and is given to the
		// task.
		Handler handler = new Handler();
		decayTimer.schedule(new BarDecayTask(this, handler), 0, 50);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Each attach creates a new decay timer, so the timer from that attach is cancelled here.
		decayTimer.cancel();
		super.onDetachedFromWindow();
	}

/**
* Запускает таймер обновления
*
* @param player значение, задающее аудиопроигрыватель
*/
	public final void start(SoundPlayer player) {
		Handler handler = new Handler();
		// Each call creates a new Timer, and stop cancels only the latest one.
		refreshTimer = new Timer();
		refreshTimer.schedule(new AnalyzerPollTask(this, handler, player), 0, 50);
	}

/**
* Останавливает таймер обновления
*/
	public final void stop() {
		if (refreshTimer != null) {
			refreshTimer.purge();
			refreshTimer.cancel();
		}
	}

/**
* Устанавливает количество полос, отображаемое
* спектроанализатором
*
* @param count Значение, определяющее количество полос
*/
	public final void setBarCount(int count) {
		// Resets every bar to 0; updateLevels then accepts only arrays of this length.
		levels = new int[count];
		invalidate();
	}

/**
* Обновляет полосы
*
* @param values массив значений полос уровней звука
*/
	public final void updateLevels(int[] values) {
		boolean needUpdate = false;
		if (values == null || values.length != levels.length) {
			return;
		}
		for (int i = 0; i < levels.length; i++) {
			// Peak hold: levels {40, 70} with values {50, 60} become {50, 70} and trigger a
			// redraw.
			if (values[i] > levels[i]) {
				levels[i] = values[i];
				needUpdate = true;
			}
		}
		if (needUpdate) {
			invalidate();
		}
	}

/**
* Отрисовка спектроанализатора
*/
	@Override
	protected final void onDraw(Canvas canvas) {
		final int step = 3;
		int unit = getWidth() / 5;
		getHeight();
		Math.round(100.0f / unit);
		// One segment slot is 5 pixels wide, so unit is the slot count: the first 75% are green,
		// slots up to 95% are yellow and the rest are red. Example: width 500 gives 100 slots,
		// with 0–74 green, 75–94 yellow and 95–99 red.
		int lowMax = Math.round(75.0f * unit * 0.01f);
		int midMax = Math.round(unit * 95.0f * 0.01f);
		int spectrumHeight1 = getHeight();
		// Row height shares out the height left after the 3-pixel gaps: height 60 with two bars
		// gives (60 − 3) / 2 = 28.
		int barHeight = (spectrumHeight1 - step * (levels.length - 1)) / levels.length;
		int height1 = 0;

		for (int channelId = 0; channelId < levels.length; channelId++) {
			int x = 0;
			// Integer arithmetic gives width / 5 × level / 100 segments, so width 500 and level 40
			// give 40.
			for (int step1 = 0; step1 < Math.round(getWidth() / 5 * levels[channelId] / 100); step1 ++) {
				int i = step1;
				Paint paint = midPaint;
				if (i < lowMax) {
					paint = lowPaint;
				} else if (i >= lowMax && i < midMax) {
					paint = midPaint;
				} else if (i >= midMax) {
					paint = highPaint;
				}
				Rect rect = new Rect(x,
					height1, x + step, height1 + barHeight);
				canvas.drawRect(rect, paint);
				x += 5;
			}
			height1 += barHeight + step;
		}
	}
}
