/*
 * Draws a chart of fixed-range values: background, optional y labels on the left and index labels
 * along the bottom, a grid, then every entry of pointSeries as dots and every entry of series as a
 * connected line. onDraw drives the whole pass and its order matters, because the left-label step
 * recomputes leftPadding, which plotWidth, xTickPositions, drawAxes and toPoint all read later in
 * the same pass. drawSeries and drawPointSeries cache plot size and point count in fields just
 * before calling toPoint, which maps a point index and a value to canvas pixels. The value range
 * maxValue..minValue runs from the top of the plot to the bottom.
 */
package ru.syleno.audio.audioconverter.controls.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * View, used to draw line or point plots on top of data series.
 *
 */
public class Charter extends View {
    
    /**
     * Each value is cast to Object[] whose elements are cast to Number; each entry becomes one
     * path, and keys only tell entries apart.
     */
    private Map series;         // Data series
    /**
     * Same layout as series, but drawn as separate dots; their horizontal spacing still comes from
     * the longest entry in series.
     */
    private Map pointSeries;
    /**
     * Together with maxValue this is the value range stretched over the plot height; both are also
     * formatted as the widest possible left labels.
     */
    private float minValue = -100;
    private float maxValue = 100;
    private boolean showLeftLabels = true;    // Optional labels
    private boolean showBottomLabels = true;
    
    /**
     * Inserted into a "%.Nf" format, so the default of 1 gives labels such as "-100.0".
     */
    private int decimals = 1;       // Precision on y axis
    /**
     * Sets the count of horizontal grid lines: with the defaults, (100 - -100) / 20 + 1 = 11.
     */
    private float valueStep = 20;   // Y axis step

    private float labelTextSize = 7;
    private float lineWidth = 2.5f;
    private int backgroundColor = 0xff000000;
    private int seriesColor = 0xffffff00;
    private int labelColor = 0xff888888;

    /**
     * Set to 5dp in init; leftPadding stays 0 until onDraw measures the left labels, and keeps 0
     * while they are hidden.
     */
    private float topPadding;
    private float leftPadding;
    
    private float density;
    private int labelHeight;  // px
    
    /**
     * Written by drawSeries and drawPointSeries right before they call toPoint, which reads these
     * three instead of recomputing them.
     */
    private float plotWidthPx;   // px
    private float plotHeightPx;  // px
    private float maxPoints;
    
    private Context context;
    
    /**
     * Sizes are scaled by display density, so 16 becomes 32 px on a density-2 screen; the minimum
     * view size is given in raw pixels.
     */
    private void init() {
        Resources res = context.getResources();
        density = res.getDisplayMetrics().density;
        labelHeight   = Math.round(16 * density );
        topPadding    = 5 * res.getDisplayMetrics().density;
        setMinimumWidth(150);
        setMinimumHeight(100);
    }
    
    /**
     * Each constructor creates both maps empty and stores the context before init, which reads
     * resources through it.
     */
    public Charter(Context _context) {
        super(_context);
        series = new HashMap();
        pointSeries = new HashMap();
        leftPadding = 0f;
        context = _context;
        init();
    }

    public Charter(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        series = new HashMap();
        pointSeries = new HashMap();
        leftPadding = 0f;
        context = _context;
        init();
    }
    
    public Charter(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        series = new HashMap();
        pointSeries = new HashMap();
        leftPadding = 0f;
        context = _context;
        init();
    }
    
    private int labelMode = LabelMode.DEFAULT;

    /**
     * startIndex is the first number shown on the bottom axis and the x offset drawSeries adds;
     * pointStep is the gap, in points, between bottom ticks.
     */
    private int startIndex = 0;
    private int pointStep = 1;

    
    @Override
    protected void onDraw(Canvas g) {
        // Steps run back to front: background, labels, grid, dots, then lines, so lines paint over
        // everything earlier.
        g.drawColor(backgroundColor);     // Fill away!
        Paint labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize * density);
        labelPaint.setStrokeWidth(1 * density);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        float[] xTicks;
        float[] yTicks;
        if (showLeftLabels) {
            // Calculate text width to draw y value labels
            float xOffset = 2 * density;
            float rightIndent = 1 * density;
            float textHeight = labelTextSize * density;
            float lineThick = 1 * density;
            Paint paint = new Paint();
            paint.setStrokeWidth(lineThick);
            paint.setTextSize(textHeight);
            
            // Both range ends are formatted with the same precision as the tick labels, so the
            // wider of them bounds every label drawn below.
            String max = String.format("%."+Integer.toString(decimals)+"f", maxValue);
            String min = String.format("%."+Integer.toString(decimals)+"f", minValue);
            
            // Compares character counts and measures only the longer string; with the defaults
            // "-100.0" wins over "100.0".
            float maxwidth = (max.length() > min.length())?paint.measureText(max):paint.measureText(min);
            // Find the biggest width to set the padding area
            leftPadding = rightIndent + (maxwidth + xOffset);
            
            yTicks = tickPositions(plotHeight());
            // Draw ticks and labels
            float[] yValues = axisValues(yTicks.length);
            // Half the text height moves each baseline down so the label sits roughly centred on
            // its tick.
            float correction = labelTextSize * density / 2.0f;
            for (int i = 0; i < yValues.length; i++) {
                float value = yValues[i];
                g.drawText(String.format("%."+Integer.toString(decimals)+"f", value), xOffset, yTicks[i] + correction + topPadding, labelPaint);
                // tick
                g.drawLine(leftPadding, yTicks[i] + topPadding, leftPadding + 3 * density, yTicks[i] + topPadding, labelPaint);
            }
        }
        if (showBottomLabels) {
            xTicks = xTickPositions();
            // Bottom labels live in a strip labelHeight tall at the bottom of the view, the same
            // amount plotHeight subtracts.
            float yOffset = getHeight() - labelHeight;
            String str;
            for (int i = 0; i < xTicks.length; i++) {
                str = "";
                switch (LabelModeSwitchMap.CASES[labelMode - 1]) {
                case 1:
                    str = Integer.toString(startIndex + i * pointStep);
                    break;
                
                case 2:
                    if (i < ((Object[]) null).length)
                        str = null;
                    else
                        str = "";
                        
                    break;
                }
    
                // Half the text width is subtracted so each label is centred on its tick.
                int strw = Math.round(labelPaint.measureText(str) / 2.0f);
                g.drawText(str, xTicks[i] - strw, yOffset + 8 * density + labelTextSize * density, labelPaint);
                g.drawLine(xTicks[i], yOffset, xTicks[i], yOffset + 2 * density, labelPaint);
            }
        }
        
        // Axis
        drawAxes(g);
        
        if (pointSeries != null && pointSeries.size() > 0 ) {
            drawPointSeries(g);
        }
        // Series
        if (series != null && series.size() > 0) {
            drawSeries(g);
        }

    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    // Returns number of points in the longest series
    private int pointCount() {
        // Yields -1 when series is null and 0 when it is empty; pointSeries is not counted.
        int count = -1;
        // Find longest set
        if (series != null) {
            count = 0;            
            for (String key : (Set<String>) series.keySet()) {
                Object[] value = (Object[]) series.get(key);
                if (value.length > count)
                    count = value.length;
            }
        }
        return count;
    }

    private void drawPointSeries(Canvas g) {
        plotWidthPx = plotWidth();
        plotHeightPx  = plotHeight();
        // Horizontal spacing for dots is taken from the longest line series, not from pointSeries.
        maxPoints = pointCount();
        float[] points;
        
        Paint lpaint;
    
        for (String key : (Set<String>) pointSeries.keySet()) {
            Object[] joins = (Object[]) pointSeries.get(key);
            lpaint          = new Paint();
            lpaint.setColor(seriesColor);
            lpaint.setStrokeWidth(lineWidth * density);
            lpaint.setStyle(Paint.Style.STROKE);
            
            int index = 0;
            points = toPoint(index, 0);
            // x is the plain array position, while drawSeries adds startIndex to it.
            for (int i = 0; i < joins.length; i++) {
                index = i;
                points = toPoint(index, ((Number) joins[i]).floatValue());
                g.drawPoint(points[0], points[1], lpaint);
            }
        }
    }
    
    private void drawSeries(Canvas g) {
        plotWidthPx = plotWidth();
        plotHeightPx  = plotHeight();
        maxPoints = pointCount();
        float[] points;
    
        Path p;
    
        for (String key : (Set<String>) series.keySet()) {
            Object[] joins = (Object[]) series.get(key);
            
            Paint lpaint = new Paint();
            lpaint.setColor(seriesColor);
            lpaint.setStrokeWidth(lineWidth * density);
            lpaint.setStyle(Paint.Style.STROKE);
        
            p = new Path();
            // Line x positions start at startIndex; the first element is read before the loop, so
            // each entry needs at least one value.
            int index = startIndex;
            
            points = toPoint(index, ((Number) joins[0]).floatValue());
            p.moveTo(points[0], points[1]);
            for (int i = 1; i < joins.length; i++) {
                index = startIndex + i;
                points = toPoint(index, ((Number) joins[i]).floatValue());
                p.lineTo(points[0], points[1]);
            }
            g.drawPath(p, lpaint);
        }
    }
    
    /**
     * Draws one grid line per y tick and one per x tick, plus a 2 px line at half the plot height,
     * which toPoint maps to value 0 when minValue equals -maxValue, as with the defaults.
     */
    private void drawAxes(Canvas g) {
        float[] xTicks;
        float[] yTicks;
        Paint p = new Paint();
        p.setColor(labelColor);
        p.setStrokeWidth(1*density);
        p.setStyle(Paint.Style.STROKE);
        yTicks = tickPositions(plotHeight());
        // Horizontals
        for (int i = 0; i < yTicks.length; i++) {
            // Lines stop leftPadding / 2 short of the right edge, the same right margin plotWidth
            // subtracts.
            g.drawLine(leftPadding, yTicks[i] + topPadding, getWidth() - leftPadding / 2, yTicks[i] + topPadding, p);
        }
        
        // Zero line
        g.drawLine(leftPadding, plotHeight()/2 + topPadding, getWidth() - leftPadding / 2, plotHeight()/2 + topPadding, new Paint(p){{setStrokeWidth(2);}});
        
        // verticals
        xTicks = xTickPositions();
        for (int i = 0; i < xTicks.length; i++)
            g.drawLine(xTicks[i], topPadding, xTicks[i], topPadding + plotHeight(), p);
    }
    
    private float plotHeight() {
        // The bottom label strip is excluded from the plot height only while it is shown.
        return showBottomLabels? getHeight() - labelHeight: getHeight();
    }
    
    private float plotWidth() {
        // Keeps half of leftPadding as a right margin: width 400 and leftPadding 40 give 400 - 40
        // - 20 = 340.
        return showLeftLabels? getWidth() - leftPadding - leftPadding / 2: getWidth();
    }
    
    private float[] tickPositions(float top) {
        // Evenly spaces ticks from 0 to top inclusive; with the defaults and top 200 this is 11
        // ticks 20 px apart.
        int ticksNum = (int) ((maxValue - minValue) / valueStep) + 1;
        float[] ticks = new float[ticksNum];
        float m = (top ) / (ticks.length - 1);
        for (int i = 0; i < ticks.length; i++)
            ticks[i] = i * m;
        return ticks;
    }
    
    private float[] axisValues(int ticks) {
        float[] ret = new float[ticks];
        float space = (maxValue - minValue) / (ret.length - 1);
        float min = minValue;
    
        // Fills from the last slot upward, so slot 0 (the top tick) gets maxValue and the last
        // slot minValue; defaults give 100, 80, ... -100.
        for (int i = ret.length - 1; i >= 0; i--) {
            ret[i] = min;
            min += space;
        }
    
        return ret;
    }
    
    private float[] xTickPositions() {
        int pc;

        pc = pointCount();
        float[] ticks;
        // One tick per pointStep points: 5 points with step 2 give ceil(5 / 2) = 3 slots.
        ticks = new float[(int) Math.ceil((float) pc / (float) pointStep)];
        int n = 0;
        for (int i = startIndex; i < pc; i += pointStep) {
            // Spacing is plotWidth / (pointCount - 1), so with 5 points and width 400 ticks fall
            // at leftPadding + 0, 100, 200, 300 and 400.
            ticks[n] = leftPadding + (i - startIndex) * (plotWidth() / (pc - 1));
            n++;
        }
        
        return ticks;
        }
    
    private float[] toPoint(int X, float Y) {
        float X1, Y1;
        // Worked case with the defaults and plot height 200: base = 1, top = 100, so Y = 0 lands
        // at 100, Y = 100 at 0 and Y = -100 at 200, each plus topPadding.
        float base = plotHeightPx / (maxValue - minValue);
        float top = plotHeightPx - base * Math.abs(minValue);
        X1 = X * (plotWidthPx / (maxPoints - 1)) + leftPadding;
        Y1 = top - base * Y + topPadding;
        float[] ret = new float[2];
        ret[0] = X1;
        ret[1] = Y1;
        return ret;
    }
    
}
