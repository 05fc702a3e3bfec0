/*
 * Draws equalizer curves: a fixed +12..-12 scale on the left, ten evenly spaced frequency columns
 * with labels, and for each added band a straight line at its level plus a smoothed curve through
 * its ten gains, with a legend row beneath. onLayout must run before onDraw, because it builds the
 * four rectangles every drawing method reads. bandToPoint maps a BandFrequency and a gain to a
 * point, and drawCurve joins neighbouring columns with cosine-interpolated pixels. Public setters
 * change the band list or a band's values and call invalidate to trigger a redraw.
 */
package ru.syleno.audio.audioconverter.controls.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.syleno.audio.audioconverter.processing.equalizer.BandFrequency;
import ru.syleno.audio.audioconverter.util.StringDecoder;

/**
 * View, used to draw line equalizer plots.
 *
 */
public class EqCharter extends View {
    
    /**
     * Gain that reaches the top or bottom edge of the plot in bandToPoint; a gain of -maxGain
     * reaches the bottom.
     */
    private float maxGain = 12f;
    
    /**
     * Holds Band objects in insertion order; the index passed to setBandLevel and setBandGain is
     * the position in this list.
     */
    private List bands = new ArrayList(3);
    /**
     * Gets the list position of each band as addBand appends it.
     */
    private List bandIndices = new ArrayList(3);
    
    private Paint linePaint;
    private RectF scaleRect;
    private RectF freqRect;
    private RectF titleRect;
    private RectF plotRect;
    
    private Paint labelPaint;
    private Paint titlePaint;
    private Paint valuePaint;
    
    private int gridColor = Color.parseColor(StringDecoder.ds(new byte[]{}));
    private int labelColor = Color.parseColor(StringDecoder.ds(new byte[]{}));
    
    private float density;
    private float scaleWidth;
    private float bottomMargin;
    private float topMargin;
    
    private String title = StringDecoder.ds(new byte[]{});
    /**
     * drawFrequencyLabels reads ten entries from this array, one per frequency tick.
     */
    private String[] bandLabels = {};
    
    /**
     * Each paint is copied from the previous one and then changed: label from line, title from
     * label (larger, bold), value from title (normal weight).
     */
    private void initPaints() {
        density = getResources().getDisplayMetrics().density;
        scaleWidth = 20 * density;
        bottomMargin = 20 * density;
        topMargin = 20 * density;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(1 * density);
        linePaint.setColor(gridColor);
        
        labelPaint = new Paint(linePaint);
        labelPaint.setColor(labelColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(10 * density);
        labelPaint.setStyle(Paint.Style.FILL);
        
        titlePaint = new Paint(labelPaint);
        titlePaint.setTextSize(12 * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        valuePaint = new Paint(titlePaint);
        valuePaint.setTypeface(Typeface.DEFAULT);
        
    }
    
    public EqCharter(Context _context) {
        super(_context);
        initPaints();
    }
    
    public EqCharter(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        initPaints();
    }
    
    public EqCharter(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        initPaints();
    }
    
    /**
     * Ten ticks and labels, nine equal gaps apart, the same spacing drawGrid and bandToPoint use;
     * each label starts 7dp left of its tick.
     */
    private void drawFrequencyLabels(Canvas g) {
        g.drawLine(freqRect.left, freqRect.top, freqRect.right, freqRect.top, linePaint);
        
        float width = freqRect.width() / 9;
        float x = freqRect.left;
        for (int i = 0; i < 10; i++) {
            g.drawLine(x, freqRect.top, x, freqRect.top + 4 * density, linePaint);
            g.drawText(bandLabels[i], x - 7 * density, freqRect.top + 14 * density, labelPaint);
            x += width;
        }
    }
    
    /**
     * x is column (ordinal - 1) of nine equal gaps; y moves up from the vertical centre by level /
     * maxGain of half the height, so height 240 and level 6 give 60 px above centre.
     */
    private float[] bandToPoint(BandFrequency frequency, float level) {
        float[] ret = new float[2];
        float width;
        
        ret[1] = plotRect.top + plotRect.height() / 2;
        width = plotRect.width() / 9;
        ret[0] = plotRect.left + width * (frequency.ordinal() - 1);
        ret[1] += -(plotRect.height() / 2) / maxGain * level;
        return ret;
    }
    
    /**
     * Cosine interpolation: mu2 rises from 0 toward 1 on an S-curve, and n = 4 gives weights 0,
     * 0.146, 0.5 and 0.854; the last value stops short of y2.
     */
    private float[] interpolate(float y1, float y2, int n) {
        float[] ret = new float[n];
        float coef = 1.0f / (float) n;
        for (int i = 0; i < n; i++) {
            float mu2 = (float) ((1 - Math.cos(i * coef * Math.PI)) / 2);
            ret[i] = (y2 * mu2 + y1 * (1 - mu2));
        }
        return ret;
    }
    
    /**
     * Draws the band's level as a full-width line, then builds one path across the nine gaps
     * between columns, adding one point per pixel; gains must hold at least ten values.
     */
    private void drawCurve(Band band, Canvas g) {
        float[] start, end, dots;
        double x;
        int pointsNum;
        Path p;
        
        start = bandToPoint(BandFrequency.EQ_32HZ, band.level);
        g.drawLine(plotRect.left, start[1], plotRect.right, start[1], band.levelPaint);
        p = new Path();
        x = plotRect.left;
        for (int i = 0; i < 9; i++) {
            x += 1;
            start = bandToPoint(BandFrequency.getAll()[i + 1], band.gains[i]);
            end = bandToPoint(BandFrequency.getAll()[i + 2], band.gains[i + 1]);
            
            // One interpolated point per horizontal pixel between the two columns, so a 40 px gap
            // yields 40 values.
            pointsNum = Math.round(end[0] - start[0]);
            dots = interpolate(start[1], end[1], pointsNum);
            if (i == 0)
                p.moveTo(plotRect.left, start[1]);
            // Index 0 is skipped because it matches the previous segment's end; x advances one
            // pixel per point, plus one at the start of each segment.
            for (int j = 1; j < pointsNum; j++) {
                p.lineTo((float) x, dots[j]);
                x += 1.0;
            }
        }
        g.drawPath(p, band.curvePaint);
    }

    /**
     * The centre line marks zero gain, and the ten verticals match the columns bandToPoint uses.
     */
    private void drawGrid(Canvas g) {
        // horizontal line
        g.drawLine(plotRect.left, plotRect.top + plotRect.height() / 2, plotRect.right, plotRect.top + plotRect.height() / 2, linePaint);
        
        float width = plotRect.width() / 9;
        // verticals
        float x = plotRect.left;
        for (int i = 0; i < 10; i++) {
            // vertical line
            g.drawLine(x, plotRect.top, x, plotRect.bottom, linePaint);
            x += width;
        }
    }

    /**
     * Walks x rightward: title, 8dp gap, then per band a 16dp sample line in its curve paint, its
     * name 20dp past the line start, then a 12dp gap.
     */
    private void drawTitle(Canvas g) {
        float x;
        x = titleRect.left;
        
        g.drawText(title, x, titleRect.top + titleRect.height() / 2 + 5 * density, titlePaint);
        
        x += titlePaint.measureText(title) + 8 * density;
        
        for (int i = 0; i < bands.size(); i++) {
            
            g.drawLine(x, titleRect.top + titleRect.height() / 2, x + 16 * density, titleRect.top + titleRect.height() / 2, ((Band) bands.get(i)).curvePaint);
            x += 20 * density;
            g.drawText(((Band) bands.get(i)).name, x, titleRect.top + titleRect.height() / 2 + 5 * density, valuePaint);
            x += valuePaint.measureText(((Band) bands.get(i)).name) + 12 * density;
        }
    }

    public final void clear() {
        bands.clear();
        invalidate();
    }

    /**
     * An index past the end is ignored, but the view is still invalidated.
     */
    public final void setBandLevel(int index, float level) {
        
        if (index < bands.size())
            ((Band) bands.get(index)).level = level;
        invalidate();
    }
    
    /**
     * Maps the frequency to a slot 0..9 of the band's gains; redraw is requested only when the
     * index is in range.
     */
    public final void setBandGain(int index, BandFrequency frequency, float gain) {
        int bandIndex;
        if (index < bands.size()) {
            switch (frequency) {
            case EQ_32HZ: bandIndex = 0; break;
            case EQ_64HZ: bandIndex = 1; break;
            case EQ_125HZ: bandIndex = 2; break;
            case EQ_250HZ: bandIndex = 3; break;
            case EQ_500HZ: bandIndex = 4; break;
            case EQ_1KHZ: bandIndex = 5; break;
            case EQ_2KHZ: bandIndex = 6; break;
            case EQ_4KHZ: bandIndex = 7; break;
            case EQ_8KHZ: bandIndex = 8; break;
            case EQ_16KHZ: bandIndex = 9; break;
            default: bandIndex = -1;
            }
            if (bandIndex >= 0)
                ((Band) bands.get(index)).gains[bandIndex] = gain;
            invalidate();
        }
    }
    
    public final void setTitle(String title) {
        this.title = title;
        invalidate();
    }
    
    /**
     * A null name becomes empty and null gains become ten zeros; both stroke widths are set to 2dp
     * after construction.
     */
    public final void addBand(float[] gains, float level, int color, String name) {
        if (name == null )
            name = "";
        if (gains == null )
            gains = new float[10];
        bands.add(new Band(gains, level, color, name));
        ((Band) bands.get(bands.size() - 1)).levelPaint.setStrokeWidth(2 * density);
        ((Band) bands.get(bands.size() - 1)).curvePaint.setStrokeWidth(2 * density);
        bandIndices.add(bands.size() - 1);
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas g) {
        g.drawLine(scaleRect.right, scaleRect.top, scaleRect.right, scaleRect.bottom, linePaint);
        float y;
        // Five ticks over four equal steps, labelled 12, 6, 0, -6, -12, with "+" added only to
        // positive values.
        float step = scaleRect.height() / 4;
        
        for (int value = 12, i = 0; i < 5; i++, value -= 6) {
            g.drawLine(scaleRect.right, scaleRect.top + i * step, scaleRect.right - 4 * density, scaleRect.top + i * step, linePaint);
            y = scaleRect.top + i * step + 5 * density;
            g.drawText((value > 0? "+": "") + Integer.toString(value), scaleRect.right - 20 * density, y, labelPaint);
        }
        drawFrequencyLabels(g);
        drawGrid(g);
        Band band;
        for (int i = 0; i < bands.size(); i++) {
            band = (Band) bands.get(i);
            drawCurve(band, g);
        }
        drawTitle(g);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The scale column runs from 8dp down to 40dp above the bottom; below it the frequency
        // strip and the title strip each take 20dp, the title strip ending 8dp above the bottom.
        scaleRect = new RectF(0, 8 * density, scaleWidth, getHeight() - topMargin - bottomMargin);
        freqRect = new RectF(scaleWidth, getHeight() - topMargin - bottomMargin, getWidth() - 8 * density, getHeight() - topMargin);
        titleRect = new RectF(scaleWidth, getHeight() - topMargin, getWidth() - 8 * density, getHeight() - 8 * density);
        plotRect = new RectF(scaleWidth, 8 * density, getWidth() - 8 * density, freqRect.top);
        invalidate();
    }
    
}
