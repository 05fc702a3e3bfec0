/*
 * Draws a fixed decibel scale from -12 to +12 in 3 dB steps, with numeric labels left of the
 * centre line and short ticks right of it. The usable height is the view height minus the scaled
 * knob bitmap height, which leaves half a knob of margin at the top and at the bottom. Drawing
 * starts at the zero line and steps outward in both directions until each margin is reached.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ru.syleno.audio.audioeditor.R;

/**
 * Индикатор амплитуды.
 */
public class AmpMeter extends View {
    // высота маркера, диапазоны значений
    private float markerHeight = 0;
    private int minDb = -12;
    private int maxDb = 12;
    private int stepDb = 3;
    private Paint linePaint;
    private Paint gridPaint;
    private Paint textPaint;
    // масштаб экрана
    private float density = getContext().getResources().getDisplayMetrics().density;

    public AmpMeter(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setMinimumHeight(Math.round(70 * density));
        this.setMinimumWidth(Math.round(40 * density));
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2f);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gridPaint = new Paint(linePaint);
        gridPaint.setStrokeWidth(1f);
        textPaint = new Paint(gridPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(11 * density);
        textPaint.setTypeface(Typeface.MONOSPACE);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.fader_knob_1);
        // Only the knob bitmap's height is kept; it sets the margins of the scale.
        markerHeight = b.getHeight() * density;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = canvas.getWidth() / 2;
        // Example: with height 400 and markerHeight 40, the usable 360 px covers 24 dB, or 15 px
        // per dB. That makes stepLength 45 and zeroPoint 20 + 15 * 12 = 200.
        float stepLength = (canvas.getHeight() - markerHeight) /
                (maxDb - minDb) * stepDb;
        float zeroPoint = markerHeight / 2 +
                (canvas.getHeight() - markerHeight) / (maxDb - minDb) * maxDb;
        float x1 = centerX + 6 * density;
        float x2 = x1 + 12 * density;
        // The zero label is padded to two characters so that, in the monospace font, it lines up
        // with labels such as -3 and +3. The +5 dp offset lowers the baseline to sit near the
        // tick.
        canvas.drawText(" 0", 0, 2, centerX - 4 * density - 12 * density,
                Math.round(5 * density + zeroPoint), textPaint);
        canvas.drawLine(x1, zeroPoint, x2, zeroPoint, linePaint);
        float p = zeroPoint + stepLength;
        int decibels = -stepDb;
        // Ticks go downward from zero while they stay above the bottom margin. In the example they
        // fall at 245, 290, 335 and 380 (-3 to -12), and 425 ends the loop.
        while (p <= canvas.getHeight() - markerHeight / 2) {
            StringBuilder sb = new StringBuilder(Integer.toString(decibels));
            if (decibels > 0) {
                sb.insert(0, "+");
            }
            canvas.drawText(sb.toString(), 0, sb.length(),
                    centerX - 4 * density - 12 * density, p + 5 * density, textPaint);
            canvas.drawLine(x1, p, x2, p, gridPaint);
            p += stepLength;
            decibels -= stepDb;
        }
        p = zeroPoint - stepLength;
        decibels = stepDb;
        // The upward pass mirrors the downward one, adds a plus sign to positive labels, and
        // reaches +12 at 20, the top margin.
        while (p >= markerHeight / 2) {
            StringBuilder sb = new StringBuilder(Integer.toString(decibels));
            if (decibels > 0) {
                sb.insert(0, "+");
            }
            canvas.drawText(sb.toString(), 0, sb.length(),
                    centerX - 4 * density - 12 * density, p + 5 * density, textPaint);
            canvas.drawLine(x1, p, x2, p, gridPaint);
            p -= stepLength;
            decibels += stepDb;
        }
    }
}
