/*
 * Draws an equalizer editor graph: a gain grid spanning ±maxGain, a logarithmic frequency grid
 * labelled 20 to 20k, one curve per band, a horizontal cursor line, a circular handle per band,
 * and the summed response curve on top. Bands live in a list of float arrays. Element 0 of each
 * array is the handle's sample index, and elements 1 onward are gains sampled evenly across the
 * plot width. onDraw builds the three layout rectangles on its first call, then runs the draw
 * helpers in a fixed order so later layers paint over earlier ones. setBand keeps every band the
 * same length, which the summing in drawResponse depends on.
 */
package ru.syleno.audio.audioconverter.controls.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParametricEqView
        extends View {
    private Paint cursorPaint;
    /**
     * Pixels per dp for this display; the sizes below are dp counts multiplied by it, e.g.
     * labelWidth is 40 px at density 2. It is declared before them because field initializers run
     * in declaration order, and a later declaration would still read 0 here.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    private Paint gridPaint;
    private Paint handlePaint;
    private Paint handleTextPaint;
    private float labelWidth = density * 20;
    private float bottomMargin = density * 20;
    private float padding = density * 10;
    private Paint labelPaint;
    /**
     * Half the vertical range: the plot maps +maxGain to its top and -maxGain to its bottom. The
     * six grid rows and the labels step by 12, which matches 72 / 6 only while this is 36.
     */
    private float maxGain = 36;
    private RectF labelRect;
    private RectF freqRect;
    private RectF plotRect;
    /**
     * Raw list of float[] bands; element 0 of each is the handle's sample index, and elements 1 to
     * length-1 are gains at evenly spaced x positions.
     */
    private List bands;
    /**
     * Cursor position in gain units, but it is added below the centre line, so a positive value
     * moves the line down while a positive gain moves curves up.
     */
    private float cursorOffset = 0;
    /**
     * Indices 0 to 5 colour the six bands' curves and handles, index 6 the cursor line and index 7
     * the summed response.
     */
    private int[] bandColors = new int[] {
            Color.parseColor("#55d60c0c"),
            Color.parseColor("#55ffa200"),
            Color.parseColor("#88edd71a"),
            Color.parseColor("#551fc737"),
            Color.parseColor("#55b80ecc"),
            Color.parseColor("#551b87b4"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#11aa77")
    };
    private int labelColor = Color.BLACK;
    private int handleTextColor = Color.WHITE;
    private int gridColor = Color.parseColor("#99000000");
    private float handleRadius = density * 10;
    /**
     * Shared by drawBand and drawResponse; each sets its colour just before drawing, so the call
     * order leaves no stale colour.
     */
    private Paint responsePaint;

    /**
     * Each constructor creates the band list before initBands fills it, so every band exists
     * before the first onDraw reads it.
     */
    public ParametricEqView(Context context) {
        super(context);
        bands = new ArrayList();

        initBands();
    }

    public ParametricEqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bands = new ArrayList();

        initBands();
    }

    public ParametricEqView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bands = new ArrayList();

        initBands();
    }

    /**
     * Adds six zero-gain bands of 50 entries each, with handles at sample indices 0, 10, 20, 30,
     * 40 and 49, and starts the cursor 16 units below centre. Each index is written only after its
     * array has been added, because List.get on a missing index throws.
     */
    private void initBands() {
        bands.add(new float[50]);
        ((float[]) bands.get(0))[0] = 0;
        bands.add(new float[50]);
        bands.add(new float[50]);
        ((float[]) bands.get(1))[0] = 10;
        bands.add(new float[50]);
        ((float[]) bands.get(2))[0] = 20;
        bands.add(new float[50]);
        ((float[]) bands.get(3))[0] = 30;
        bands.add(new float[50]);
        ((float[]) bands.get(4))[0] = 40;
        ((float[]) bands.get(5))[0] = 49;

        cursorOffset = 16;
    }

    /**
     * Sums the six bands sample by sample, clamps each sum to ±maxGain, and draws the result as
     * joined segments in the response colour. It reads only the first six bands and sizes
     * everything from band 0, so all bands must share that length.
     */
    private void drawResponse(Canvas c) {
        if (responsePaint == null) {
            responsePaint = new Paint();
            responsePaint.setStrokeWidth(2 * density);
            responsePaint.setStyle(Paint.Style.FILL);
            responsePaint.setAntiAlias(true);
        }

        responsePaint.setColor(bandColors[7]);

        // Horizontal step between samples: 50 entries leave 49 gaps, so a 490 px wide plot gives
        // 10 px.
        float xn = plotRect.width() / (((float[]) bands.get(0)).length - 1);
        float g;
        // The first segment starts at the sum of element 1, not element 0, because element 0 of
        // each band is a handle index rather than a gain.
        float prevG = ((float[]) bands.get(0))[1] + ((float[]) bands.get(1))[1] + (
                (float[]) bands.get(2)
        )[1] + (
                       (float[]) bands.get(3)
               )[1] + (
                       (float[]) bands.get(4)
               )[1] + (
                       (float[]) bands.get(5)
               )[1];
        prevG = Math.max(-maxGain, Math.min(maxGain, prevG));

        float plotHeight = plotRect.height();
        // Four floats (x0, y0, x1, y1) per segment and one segment per gap; the shift binds looser
        // than the minus, so 50 entries give (50 - 1) << 2 = 196 floats.
        float[] lines = new float[((float[]) bands.get(0)).length - 1 << 2];
        // Skip to the first value
        int functionIdx = 1;
        lines[0] = 0;
        lines[1] = plotRect.top + (plotRect.height() / 2) + -(prevG * plotHeight / (maxGain * 2));
        // On the first pass prevG and g both equal the element-1 sum, so the first segment is flat
        // from the left edge to xn; after that each segment joins the previous sample to the
        // current one.
        while (functionIdx < ((float[]) bands.get(0)).length) {
            g = 0;
            for (int i = 0; i < 6; i++) {
                g += ((float[]) bands.get(i))[functionIdx];
            }
            if (g > maxGain) {
                g = maxGain;
            }
            if (g < -maxGain) {
                g = -maxGain;
            }
            lines[functionIdx - 1 << 2] = (functionIdx - 1) * xn + plotRect.left;
            // A gain g maps to y = top + h/2 - g*h/(2*maxGain); with h 360 and maxGain 36, a gain
            // of 12 sits 60 px above the centre.
            lines[(functionIdx - 1 << 2) + 1] = plotRect.top + (
                    plotRect.height() / 2) + -(prevG * plotHeight / (maxGain * 2));
            lines[(functionIdx - 1 << 2) + 2] = functionIdx * xn + plotRect.left;
            lines[(functionIdx - 1 << 2) + 3] = plotRect.top + (plotRect.height() / 2) + -(g *
                    plotHeight / (maxGain * 2));
            // Carrying the clamped value forward makes each segment start exactly where the
            // previous one ended.
            prevG = g;
            functionIdx++;
        }

        c.drawLines(lines, responsePaint);
    }

    /**
     * Draws one band's curve the same way as drawResponse, but from its own array and without
     * clamping, so gains beyond ±maxGain plot outside plotRect.
     */
    private void drawBand(Canvas c, int index) {
        if (responsePaint == null) {
            responsePaint = new Paint();
            responsePaint.setStrokeWidth(2 * density);
            responsePaint.setStyle(Paint.Style.FILL);
            responsePaint.setAntiAlias(true);
        }

        responsePaint.setColor(bandColors[index]);

        float[] band = (float[]) bands.get(index);

        float xn = plotRect.width() / (band.length - 1);
        float g;
        float prevG = band[1];
        float plotHeight = plotRect.height();
        float plotWidth = plotRect.width();
        float[] lines = new float[band.length - 1 << 2];
        // Skip to the first value
        int functionIdx = 1;
        lines[0] = 0;
        lines[1] = plotRect.top + (plotRect.height() / 2) + -(band[1] * plotHeight / (maxGain * 2));
        while (functionIdx < band.length) {
            g = band[functionIdx];
            lines[functionIdx - 1 << 2] = (functionIdx - 1) * xn + plotRect.left;
            lines[(functionIdx - 1 << 2) + 1] = plotRect.top + (
                    plotRect.height() / 2) + -(prevG * plotHeight / (maxGain * 2));
            lines[(functionIdx - 1 << 2) + 2] = functionIdx * xn + plotRect.left;
            lines[(functionIdx - 1 << 2) + 3] = plotRect.top + (
                    plotRect.height() / 2) + -(band[functionIdx] * plotHeight / (maxGain *
                    2));
            prevG = band[functionIdx];
            functionIdx++;
        }

        c.drawLines(lines, responsePaint);
    }

    /**
     * Draws seven horizontal lines that split the plot into six 12-unit rows, with the middle zero
     * line at 3 dp instead of 1 dp, then vertical lines on a three-decade log axis.
     */
    private void drawGrid(Canvas c) {
        if (gridPaint == null) {
            gridPaint = new Paint();
            gridPaint.setColor(gridColor);
            gridPaint.setStrokeWidth(1 * density);
            gridPaint.setStyle(Paint.Style.FILL);
        }

        float yn = plotRect.height() / 6;
        for (int i = 0; i <= 6; i++) {
            // The width is restored right after the centre line because this paint is cached and
            // reused for every later line.
            if (i == 3) {
                gridPaint.setStrokeWidth(3 * density);
            }
            c.drawLine(plotRect.left, plotRect.top + i * yn, plotRect.right,
                       plotRect.top + i * yn, gridPaint
            );
            if (i == 3) {
                gridPaint.setStrokeWidth(1 * density);
            }
        }

        int octaves = 3;
        int octave = 3;
        float x = plotRect.left;
        while (x <= plotRect.right) {
            c.drawLine(x, plotRect.top, x, plotRect.bottom, gridPaint);
            // Each step adds (log10(octave) - log10(octave - 1)) * width/3, so the total offset is
            // width/3 * log10(f/20). Starting at octave 3, lines fall at 20, 30 … 100; after the
            // reset to 2 they fall at 200, 300 … 1000 and so on, reaching the right edge at 20k.
            x += (Math.log10(octave) * (plotRect
                    .width() / octaves) - Math.log10(octave - 1) * (plotRect.width() / octaves));
            octave++;
            if (octave > 10) {
                octave = 2;
            }
        }
        // A closing line one dp inside the right edge; the loop's last step lands on
        // plotRect.right only up to float rounding, so the loop may or may not draw that line
        // itself.
        c.drawLine(plotRect.right - density, plotRect.top, plotRect.right - density,
                   plotRect.bottom, gridPaint
        );
    }

    private void drawLabels(Canvas c) {
        if (labelPaint == null) {
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(labelColor);
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setStrokeWidth(1);
            labelPaint.setTextSize(10 * density);
        }

        float yn = labelRect.height() / 6;
        String sign;
        int value;
        for (int i = 0; i <= 6; i++) {
            sign = "";
            // Labels run from +36 at the top grid line to -36 at the bottom in steps of 12; zero
            // gets a leading space where positives get a plus and negatives already carry a minus.
            value = (int) maxGain - i * 12;
            if (value > 0) {
                sign = "+";
            }
            if (value == 0) {
                sign = " ";
            }
            // The baseline sits 5 dp below each grid line so the 10 dp text is roughly centred on
            // it.
            c.drawText(sign + Integer.toString(value), labelRect.left + 4 * density,
                       labelRect.top + i * yn + 5 * density, labelPaint
            );
        }

        c.drawText("20k", freqRect.right - 10 * density, freqRect.top + 11 * density, labelPaint);
        c.drawText(
                "10k", freqRect.right
                        - freqRect.width()
                        / 11
                        - 10 * density, freqRect.top
                        + 11
                        * density, labelPaint
        );
        c.drawText(
                "5k", freqRect.left
                        + freqRect.width()
                        / 11
                        * 9
                        - 10 * density, freqRect.top
                        + 11
                        * density, labelPaint
        );
        // Frequency labels sit near x = left + width/3 * log10(f/20), the same mapping as the
        // vertical grid, shifted left by 5 or 10 dp to centre the text. For 1k this is width/3 *
        // (2 - log10 2) = width/3 * log10 50, about 0.566 of the width.
        c.drawText(
                "1k", (float) (freqRect.left
                        + freqRect.width()
                        / 3
                        + freqRect.width()
                        / 3
                        - freqRect.width()
                        / 3
                        * Math.log10(2) - 5 * density), freqRect.top
                                + 11
                                * density, labelPaint
        );
        c.drawText(
                "500", (float) (freqRect.left + freqRect.width() * Math.log10(3) - 10 * density),
                freqRect.top + 11 * density, labelPaint
        );
        c.drawText(
                "100", (float) (freqRect.left
                        + freqRect.width()
                        / 3
                        * Math.log10(5) - 10 * density), freqRect.top
                                + 11
                                * density, labelPaint
        );
        c.drawText(
                "50", (float) (freqRect.left
                        + (freqRect.width()
                        / 3
                        * Math.log10(5)
                        - freqRect.width()
                        / 3
                        * Math.log10(2)) - 5 * density), freqRect.top + 11 * density, labelPaint
        );
        c.drawText("20", freqRect.left, freqRect.top + 11 * density, labelPaint);
    }

    /**
     * Draws one filled circle per band at its handle sample, in the band's colour, with a short
     * name: LS for band 0 through the default branch, B1 to B4 for bands 1 to 4, and HS for band
     * 5.
     */
    private void drawHandles(Canvas c) {
        if (handlePaint == null) {
            handlePaint = new Paint();
            handlePaint.setStrokeWidth(1);
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setAntiAlias(true);
        }

        if (handleTextPaint == null) {
            handleTextPaint = new Paint();
            handleTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            handleTextPaint.setStrokeWidth(1);
            handleTextPaint.setStyle(Paint.Style.FILL);
            handleTextPaint.setColor(handleTextColor);
            handleTextPaint.setTextSize(14 * density);
            handleTextPaint.setTextScaleX(0.7f);
            handleTextPaint.setAntiAlias(true);
            handleTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        for (int i = 0; i < bands.size(); i++) {
            String name;
            switch (i) {
                case 1:
                    name = "B1";
                    break;
                case 2:
                    name = "B2";
                    break;
                case 3:
                    name = "B3";
                    break;
                case 4:
                    name = "B4";
                    break;
                case 5:
                    name = "HS";
                    break;
                default:
                    name = "LS";
                    break;
            }

            handlePaint.setColor(Color.argb(Color.alpha(bandColors[i]),
                                            Color.red(bandColors[i]),
                                            Color.green(bandColors[i]),
                                            Color.blue(bandColors[i])));

            float[] param = (float[]) bands.get(i);
            // The handle's x is its index times the sample step, and its y is the gain at that
            // index, e.g. band 1 at index 10 sits at 10*xn with gain param[10]. A fractional index
            // is truncated for the gain lookup but not for x, and index 0 reads element 0, the
            // index itself.
            float gain = param[(int) param[0]];
            float[] handleCenter = {0, 0};
            float xn = plotRect.width() / (param.length - 1);

            handleCenter[0] = param[0] * xn + plotRect.left;
            handleCenter[1] = plotRect.top + (plotRect.height() / 2) + -(gain * (plotRect.height()
                    / (maxGain * 2)));

            c.drawCircle(handleCenter[0], handleCenter[1], handleRadius, handlePaint);
            // The baseline is 5 dp below the centre so the 14 dp name sits roughly centred in the
            // circle.
            c.drawText(name, handleCenter[0], handleCenter[1] + 5 * density, handleTextPaint);
        }
    }

    /**
     * Takes effect on the next redraw; nothing here invalidates the view.
     */
    public final void setCursorOffset(float offset) {
        cursorOffset = offset;
    }

    /**
     * Replaces the band at index, which must already exist since List.set throws otherwise. Any
     * other band whose length differs is replaced by a zero-filled array of the new length, which
     * also moves its handle to index 0. No redraw is requested.
     */
    public final void setBand(int index, float[] params) {
        bands.set(index, params);

        for (int i = 0; i < bands.size(); i++) {
            if (i != index) {
                if (((float[]) bands.get(i)).length != params.length) {
                    bands.set(i, new float[params.length]);
                }
            }
        }
    }

    /**
     * The layout is computed once, from the view size at the first draw: a label column labelWidth
     * + padding wide on the left, a frequency strip bottomMargin high along the bottom, and the
     * plot filling the rest with 1 dp gaps.
     */
    protected void onDraw(Canvas canvas) {
        if (plotRect == null) {
            labelRect = new RectF(0, padding, labelWidth + padding, getHeight() - bottomMargin -
                    padding);
            freqRect = new RectF(
                    labelRect.right
                            + density, getHeight() - bottomMargin
                    - padding, getWidth() - padding, getHeight() - padding
            );
            plotRect = new RectF(labelRect.right + density, padding, getWidth() - padding,
                                 freqRect.top - density
            );
        }

        // Draw order sets the layering: grid and labels first, band curves over them, then the
        // cursor, the handles, and the summed response on top.
        drawGrid(canvas);
        drawLabels(canvas);
        for (int i = 0; i < bands.size(); i++) {
            drawBand(canvas, i);
        }

        if (cursorPaint == null) {
            cursorPaint = new Paint();
            cursorPaint.setStrokeWidth(2 * density);
            cursorPaint.setColor(bandColors[6]);
            cursorPaint.setStyle(Paint.Style.FILL);
        }

        // The cursor's y is centre + cursorOffset*h/(2*maxGain); the default of 16 with h 360 puts
        // it 80 px below the centre.
        canvas.drawLine(plotRect.left, plotRect.top + plotRect.height() / 2 + cursorOffset *
                                plotRect.height() / (
                                maxGain * 2
                        ), plotRect.right, plotRect.top + (plotRect.height() / 2) + cursorOffset *
                                plotRect.height() /
                                (
                                        maxGain * 2
                                ), cursorPaint
                       );

        drawHandles(canvas);

        drawResponse(canvas);
    }
}
