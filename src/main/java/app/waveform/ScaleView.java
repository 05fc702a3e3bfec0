/*
 * Draws a narrow vertical scale: a black background, labelled ticks at the right edge and an axis
 * line along that edge. setValues supplies two parallel arrays, values[0] the numbers to print and
 * values[1] the y position of each, and setPrecision picks the label format; both setters call
 * invalidate so onDraw repaints with the new data. onMeasure fixes the width at 30 dp and takes
 * the height from the parent.
 */
package app.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.Locale;

public final class ScaleView extends View {

    /**
     * values[1] must be at least as long as values[0], since onDraw indexes both with the same i.
     */
    private float[][] values;

    private Paint textPaint;

    private Paint axisPaint;

    private float density;

    /**
     * 2 prints whole numbers; any other value prints one decimal place.
     */
    private int precision;

    public ScaleView(final Context context) {
        super(context);
        this.values = new float[2][];
        this.precision = 1;
        this.density = getContext().getResources().getDisplayMetrics().density;
        this.textPaint = new Paint();
        textPaint.setStrokeWidth(1.0F);
        textPaint.setColor(Color.argb(255, 90, 90, 90));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(10.0F * this.density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        // Copies textPaint's color, size and style, widened to a 2-pixel stroke for the axis line.
        this.axisPaint = new Paint(textPaint);
        axisPaint.setStrokeWidth(2.0F);
    }

    public final void setPrecision(final int value) {
        this.precision = value;
        invalidate();
    }

    public final void setValues(float[][] values) {
        this.values = values;
        invalidate();
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (this.values != null && this.values[0] != null && this.values[0].length > 0) {
            for(int i = 0; i < this.values[0].length; ++i) {
                float lineWidth = 10.0F * this.density;
                // A tick is skipped when its y equals the previous one, so a repeated position
                // keeps only its first label; index 0 is always drawn.
                if (i <= 0 || this.values[1][i] != this.values[1][i - 1]) {
                    canvas.drawLine((float)this.getWidth() - lineWidth, this.values[1][i], (float)this.getWidth(), this.values[1][i], this.textPaint);
                    float padding = 2.0F * this.density;
                    String precisionStr = this.precision == 2 ? "%.0f" : "%.1f";
                    // Locale.US keeps '.' as the decimal separator; 3.14 prints as "3" with
                    // precision 2 and "3.1" otherwise.
                    precisionStr = String.format(Locale.US, precisionStr, this.values[0][i]);
                    float textWidth = this.textPaint.measureText(precisionStr);
                    float textX = this.getWidth() - lineWidth - padding - textWidth;
                    float textY = this.values[1][i];
                    // Adding half the text size to the baseline places the label roughly centred
                    // on its tick.
                    float textCenter = this.textPaint.getTextSize() / 2.0F;
                    canvas.drawText(precisionStr, textX, textY + textCenter, this.textPaint);
                }
            }
        }
        canvas.drawLine((float)(this.getWidth() - 1), 0.0F, (float)(this.getWidth() - 1), (float)this.getHeight(), this.axisPaint);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        float wDensity = this.getResources().getDisplayMetrics().density;
        int hVal = MeasureSpec.getSize(heightMeasureSpec);
        // The width ignores the spec and is always 30 dp, for example 60 px at density 2.
        this.setMeasuredDimension(Math.round(wDensity * 30.0F), hVal);
    }
}
