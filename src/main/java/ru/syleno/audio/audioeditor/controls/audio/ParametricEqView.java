/*
 * Draws a parametric equaliser graph. It shows a gain grid from -maxGain to +maxGain, a
 * three-decade logarithmic frequency grid with labels, one stepped curve per band, a horizontal
 * cursor line, a labelled control point for each band, and a clamped curve of all six bands
 * summed. Band data lives in bandGains: setBandCurve replaces one band at a time and keeps every
 * array the same length, while dragOffset sets the cursor height. Neither setter calls invalidate,
 * so a caller must redraw the view to see a change. onDraw builds its rectangles and paints on its
 * first pass and reuses them after that.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ParametricEqView extends View {
    private Paint gridPaint;
    private Paint labelPaint;

    private Paint curvePaint;
    /**
     * One float[] per band. Element 0 is the index of the band's control point, and elements 1
     * onward are gains on the ±maxGain scale. onDraw reads bands 0 to 5 by fixed index and reads
     * element 1 of each, so the list must keep at least six arrays of at least two elements.
     */
    private ArrayList bandGains;

    private Paint pointPaint;

    private Paint bandLabelPaint;

    private Paint cursorPaint;
    /**
     * Field initializers run after the View constructor, so getContext() is already set here.
     * density must stay declared above the fields that multiply by it, or they would read 0.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;;

    private RectF gainRect;

    private RectF plotRect;

    private RectF frequencyRect;
    private float gainAxisWidth = 20*density;
    private float bottomPadding = gainAxisWidth;
    private float padding = 10*density;
    /**
     * The plot spans -maxGain to +maxGain. A gain g maps to y = top + h/2 − g·h/(2·maxGain), so
     * with h = 300 a gain of 12 lands 50 px above the centre line.
     */
    private float maxGain = 36f;
    /**
     * Entries 0 to 5 colour the six bands, entry 6 the cursor line and entry 7 the summed curve.
     */
    private int[] bandColors;
    private int labelColor = 0xFF000000;

    private int bandLabelColor = 0xFFFFFFFF;
    private int gridColor = 0x99000000;
    private float pointRadius = 10*density;

    /**
     * Cursor height on the gain scale. Positive values are drawn below the centre line, the
     * opposite sign to gains.
     */
    private float dragOffset;

    /**
     * Six bands of 50 zero-gain samples. Element 0 puts the control points at samples 0, 10, 20,
     * 30, 40 and 49.
     */
    public ParametricEqView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bandGains = new ArrayList();

        bandGains.add(new float[50]);
        ((float[])bandGains.get(0))[0] = 0f;

        bandGains.add(new float[50]);
        bandGains.add(new float[50]);
        ((float[])bandGains.get(1))[0] = 10f;

        bandGains.add(new float[50]);
        ((float[])bandGains.get(2))[0] = 20f;

        bandGains.add(new float[50]);
        ((float[])bandGains.get(3))[0] = 30f;

        bandGains.add(new float[50]);
        ((float[])bandGains.get(4))[0] = 40f;
        ((float[])bandGains.get(5))[0] = 49f;

        dragOffset = 16;

        int[] colors = {0x55d60c0c, 0x55FFA200, 0x88edd71a, 0x551fc737, 0x55b80ecc, 0x551b87b4, 0xFFffffff, 0xFF11AA77};

        bandColors = colors;
    }

    /**
     * An index outside the list makes ArrayList.set throw IndexOutOfBoundsException. Every other
     * band whose length differs from gains becomes a new zero array of that length, which also
     * resets its control index in element 0 to 0. This keeps all bands one length, which the
     * summed curve relies on.
     */
    public final void setBandCurve(int index, float[] gains)
    {
        bandGains.set(index, gains);
        for (int j=0; j<bandGains.size(); j++)
        {
            if (j != index && ((float[])bandGains.get(j)).length != gains.length)
                bandGains.set(j, new float[gains.length]);
        }
    }

    public final void setDragOffset(float dragOffset) {
        this.dragOffset = dragOffset;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The rectangles are built once, from the view size at the first draw, and are not rebuilt
        // if the size changes. gainRect holds the gain labels on the left, frequencyRect the
        // frequency labels along the bottom, and plotRect the grid and curves, with one dp between
        // them.
        if (plotRect == null)
        {
            gainRect = new RectF(0, padding, gainAxisWidth + padding, getHeight() - bottomPadding - padding);
            frequencyRect = new RectF(gainRect.right + density, getHeight() - bottomPadding - padding, getWidth() - padding, getHeight() - padding);
            plotRect = new RectF(gainRect.right + density, padding, getWidth() - padding, frequencyRect.top - density);
        }

        if (gridPaint == null)
        {
            gridPaint = new Paint();
            gridPaint.setColor(gridColor);
            gridPaint.setStrokeWidth(1f*density);
            gridPaint.setStyle(Paint.Style.FILL);
        }

        int i;
        float f1;
        float f5;

        // horizontal gain lines, the middle (0 dB) one drawn thicker
        float rowHeight = plotRect.height() / 6f;
        for (i = 0; i <= 6; i++)
        {
            if (i == 3)
                gridPaint.setStrokeWidth(3f*density);
            f1 = i * rowHeight + plotRect.top;
            canvas.drawLine(plotRect.left, f1, plotRect.right, f1, gridPaint);
            if (i == 3)
                gridPaint.setStrokeWidth(1f*density);
        }

        // logarithmic frequency lines, three decades across the plot
        f5 = plotRect.left;
        // Each step advances by (log10(i) − log10(i−1))·w/3. Starting with i = 3, the lines fall
        // at the positions for 20, 30 … 100. Once i passes 10 it wraps to 2, so the next step of
        // log10(2)·w/3 reaches 200, and the pattern repeats through the 20k edge.
        i = 3;
        while (f5 <= plotRect.right)
        {
            canvas.drawLine(f5, plotRect.top, f5, plotRect.bottom, gridPaint);
            f5 = (float)(Math.log10(i) * (plotRect.width() / 3f) - Math.log10(i-1) * (plotRect.width() / 3f) + f5);
            i++;
            if (i > 10)
                i = 2;
        }

        // The loop stops as soon as f5 passes plotRect.right, so the right border is drawn here on
        // its own, one dp inside the edge.
        canvas.drawLine(plotRect.right - density, plotRect.top, plotRect.right - density, plotRect.bottom, gridPaint);
        if (labelPaint == null)
        {
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(labelColor);
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setStrokeWidth(1f);
            labelPaint.setTextSize(10*density);
        }

        for (i=0; i<=6; i++)
        {
            // Labels run down from +maxGain in 12 dB steps: +36, +24, +12, 0, -12, -24, -36. Zero
            // gets a space where the sign would be, and negatives take their minus from
            // Integer.toString.
            int k2 = (int)maxGain - i*12;

            String prefix = "";

            if(k2 > 0)
                prefix = "+";
            if (k2 == 0)
                prefix = " ";
            String text = new StringBuilder().append(prefix).append(Integer.toString(k2)).toString();
            canvas.drawText(text, gainRect.left + 4*density, gainRect.top + i*(gainRect.height()/6) + density*5, labelPaint);
        }

        // Label x positions follow the plot's scale of w·log10(f/20)/3 from the left edge, shifted
        // left by 5 or 10 dp. For example, 100 sits at w·log10(5)/3 ≈ 0.233·w and 1k at 2w/3 −
        // log10(2)·w/3 ≈ 0.566·w.
        canvas.drawText("20k", frequencyRect.right - 10*density, frequencyRect.top + density*11, labelPaint);
        canvas.drawText("10k", frequencyRect.right - frequencyRect.width()/11 - 10*density, frequencyRect.top + density*11, labelPaint);
        canvas.drawText("5k", frequencyRect.left + frequencyRect.width()/11*9 - 10*density, frequencyRect.top + density*11, labelPaint);
        canvas.drawText("1k", (float)(frequencyRect.left + frequencyRect.width()/3 + frequencyRect.width()/3 - Math.log10(2)*(frequencyRect.width()/3) - 5*density), frequencyRect.top + density*11, labelPaint);
        canvas.drawText("500", (float)(Math.log10(3)*frequencyRect.width() + frequencyRect.left - 10*density), frequencyRect.top + density*11, labelPaint);
        canvas.drawText("100", (float)(Math.log10(5)*(frequencyRect.width()/3) + frequencyRect.left - 10*density), frequencyRect.top + density*11, labelPaint);
        canvas.drawText("50", (float)(Math.log10(5)*(frequencyRect.width()/3) - Math.log10(2)*(frequencyRect.width()/3) + frequencyRect.left - 5*density), frequencyRect.top + density*11, labelPaint);
        canvas.drawText("20", frequencyRect.left, frequencyRect.top + density*11, labelPaint);
        for (i=0; i<bandGains.size(); i++)
        {
            if (curvePaint == null)
            {
                curvePaint = new Paint();
                curvePaint.setStrokeWidth(density*2f);
                curvePaint.setStyle(Paint.Style.FILL);
                curvePaint.setAntiAlias(true);
            }

            curvePaint.setColor(bandColors[i]);

            float[] gains = (float[])bandGains.get(i);
            // Sample spacing is w/(len−1), so the last sample lands on plotRect.right.
            f5 = plotRect.width() / (gains.length-1);
            float height = plotRect.height();
            f1 = height / 2f;

            float f13 = gains[1];

            float[] points = new float[(gains.length-1)*4];
            points[0] = 0f;
            points[1] = gains[1]*height/(maxGain*2)*-1 + (plotRect.top+f1);

            // Element 0 is the control index, not a gain, so the curve starts from gains[1]. The
            // first segment runs flat at that height from sample 0's x to sample 1's x, and each
            // later segment joins the previous gain to gains[l2]. drawLines reads four floats per
            // segment, giving len−1 segments.
            int l2 = 1;
            while (l2<gains.length)
            {
                int i3 = (l2-1)*4;
                points[i3] = (l2-1)*f5 + plotRect.left;
                points[i3+1] = f13*height/(maxGain*2)*-1 + (plotRect.top+f1);
                points[i3+2] = l2*f5 + plotRect.left;
                points[i3+3] = gains[l2]*height/(maxGain*2)*-1 + (plotRect.top+f1);
                f13 = gains[l2];
                l2++;
            }

            canvas.drawLines(points, curvePaint);
        }

        if (cursorPaint == null)
        {
            cursorPaint = new Paint();
            cursorPaint.setStrokeWidth(density*2f);
            cursorPaint.setColor(bandColors[6]);
            cursorPaint.setStyle(Paint.Style.FILL);
        }

        // The cursor y is centre + h·dragOffset/(2·maxGain). With the constructor's 16 and h =
        // 300, it sits about 66.7 px below the 0 line.
        canvas.drawLine(plotRect.left, (plotRect.top + plotRect.height()/2f) + plotRect.height()*dragOffset/(maxGain*2), plotRect.right, (plotRect.top + plotRect.height()/2f) + plotRect.height()*dragOffset/(maxGain*2), cursorPaint);

        if (pointPaint == null)
        {
            pointPaint = new Paint();
            pointPaint.setStrokeWidth(1f);
            pointPaint.setStyle(Paint.Style.FILL);
            pointPaint.setAntiAlias(true);
        }

        if (bandLabelPaint == null)
        {
            bandLabelPaint = new Paint();
            bandLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            bandLabelPaint.setStrokeWidth(1f);
            bandLabelPaint.setStyle(Paint.Style.FILL);
            bandLabelPaint.setColor(bandLabelColor);
            bandLabelPaint.setTextSize(14*density);
            bandLabelPaint.setTextScaleX(0.7f);
            bandLabelPaint.setAntiAlias(true);
            bandLabelPaint.setTextAlign(Paint.Align.CENTER);
        }

        for (i=0; i<bandGains.size(); i++)
        {
           String label;

           // Index 0 and any index above 5 are labelled LS, 1 to 4 are labelled B1 to B4, and 5 is
           // labelled HS.
           switch (i)
           {
               case 1:
                  label = "B1";
                  break;
               case 2:
                  label = "B2";
                  break;
               case 3:
                  label = "B3";
                  break;
               case 4:
                  label = "B4";
                  break;
               case 5:
                  label = "HS";
                  break;
               default:
                  label = "LS";
            }

            int color = Color.argb(Color.alpha(bandColors[i]), Color.red(bandColors[i]), Color.green(bandColors[i]), Color.blue(bandColors[i]));

            pointPaint.setColor(color);

            float[] curve = ((float[])bandGains.get(i));

            // element 0 holds the index of the band's control point
            float gain = curve[(int)curve[0]];
            // x is the control index times the sample spacing, so index 10 of 50 samples gives
            // left + 10·w/49. y uses the gain stored at that index, which the int cast truncates
            // from element 0.
            f1 = plotRect.width()/(curve.length-1) * curve[0];

            float[] cp = new float[] {plotRect.left + f1, (plotRect.top + plotRect.height()/2f) + plotRect.height()/(maxGain*2)*gain*-1};
            canvas.drawCircle(cp[0], cp[1], pointRadius, pointPaint);
            // The label baseline sits 5 dp below the circle centre and is centred horizontally by
            // bandLabelPaint's alignment.
            canvas.drawText(label, cp[0], cp[1]+density*5f, bandLabelPaint);
        }

        if (curvePaint == null)
        {
            curvePaint = new Paint();
            curvePaint.setStrokeWidth(density*2f);
            curvePaint.setStyle(Paint.Style.FILL);
            curvePaint.setAntiAlias(true);
        }

        curvePaint.setColor(bandColors[7]);
        f5 = plotRect.width()/(((float[])bandGains.get(0)).length-1);
        // The sum is taken per sample over bands 0 to 5 and clamped to ±maxGain, so 20 + 20
        // becomes 36 and lands on the top line. The sample count comes from band 0, so every band
        // must share its length.
        float summGain = ((float[])bandGains.get(0))[1] + ((float[])bandGains.get(1))[1] + ((float[])bandGains.get(2))[1] + ((float[])bandGains.get(3))[1] + ((float[])bandGains.get(4))[1] + ((float[])bandGains.get(5))[1];
        summGain = Math.max(-maxGain, Math.min(maxGain, summGain));
        float plotHeight = plotRect.height();
        f1 = plotHeight/2f;
        float[] points = new float[(((float[])bandGains.get(0)).length-1)*4];
        points[0] = 0;
        points[1] = summGain*plotHeight/(maxGain*2)*-1 + (plotRect.top+f1);
        // As with the band curves, the first segment runs flat at the summed gains[1] height.
        int j1 = 1;

        while (j1 < ((float[])bandGains.get(0)).length)
        {
            float gain = 0f;

            for (i=0; i<6; i++)
                gain += ((float[])bandGains.get(i))[j1];

            if (gain > maxGain)
                gain = maxGain;
            if (gain < -maxGain)
                gain = -maxGain;

            points[(j1-1)*4] = (j1-1)*f5 + plotRect.left;
            points[(j1-1)*4+1] = summGain*plotHeight/(maxGain*2)*-1 + (plotRect.top+f1);
            points[(j1-1)*4+2] = j1*f5 + plotRect.left;
            points[(j1-1)*4+3] = gain*plotHeight/(maxGain*2)*-1 + (plotRect.top+f1);
            summGain = gain;
            j1++;
        }

        canvas.drawLines(points, curvePaint);
    }
}
