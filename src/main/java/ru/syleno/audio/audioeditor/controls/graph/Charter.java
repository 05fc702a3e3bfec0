/*
 * Draws a chart background with an optional Y axis, optional numeric X labels every xStep entries,
 * horizontal and vertical grid lines, and a thicker middle line. The Y axis labels run from
 * minValue to maxValue in stepSize increments. onDraw first computes leftInset from the widest Y
 * label; the X positions, the plot width and the grid extents read that field afterwards, so the
 * axis step must stay ahead of them. X positions come from the entry count of seriesByName, which
 * is 0 while the map is empty, so an empty chart gets no vertical lines or X labels. Sizes are
 * given in dp and scaled by density.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;


import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Charter extends View {
    private float density;
    private float plotHeight;
    /**
     * Space below the plot kept for X labels: 16dp, rounded to whole pixels.
     */
    private int bottomInset;
    private HashMap extraSeriesByName;
    /**
     * Left edge of the plot. It is set only in onDraw when the Y axis is shown and otherwise stays
     * 0.
     */
    private float leftInset;
    private float labelTextSize;
    /**
     * A 5dp shift added to every Y position, so the plot starts below the top edge of the view.
     */
    private float labelOffset;
    private int lineColor;
    private float maxValue;
    private float minValue;
    private int decimals;
    private float stepSize;
    private boolean showYAxis;
    private boolean showXLabels;
    private int xStep;
    /**
     * The value 1 selects numeric X labels; see the label loop in onDraw.
     */
    private int xLabelMode;
    private TreeMap seriesByName;

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected final void onDraw(Canvas canvas) {
        Paint _linePaint = new Paint();
        _linePaint.setColor(this.lineColor);
        _linePaint.setTextSize(this.labelTextSize * this.density);
        _linePaint.setStrokeWidth(1.0f * this.density);
        _linePaint.setAntiAlias(true);
        _linePaint.setStyle(Paint.Style.FILL);
        if (this.showYAxis) {
            float _left = this.density * 2.0f;
            float _stroke = 1.0f * this.density;
            float _size = this.labelTextSize * this.density;
            Paint _paint = new Paint();
            _paint.setStrokeWidth(_stroke);
            _paint.setTextSize(_size);
            // Both extremes are formatted with `decimals` places, and the longer string sizes the
            // label column. With the defaults, "-100.0" (6 chars) beats "100.0", so leftInset =
            // 2dp + 1dp + the width of "-100.0".
            String _text1 = String.format("%." + Integer.toString(this.decimals) + "f", new Object[]{Float.valueOf(this.maxValue)});
            String _text2 = String.format("%." + Integer.toString(this.decimals) + "f", new Object[]{Float.valueOf(this.minValue)});
            float leftInset = _left + _stroke;
            if (_text1.length() > _text2.length()) {
                leftInset += _paint.measureText(_text1);
            } else {
                leftInset += _paint.measureText(_text2);
            }

            this.leftInset = leftInset;
            float[] yPositions = this.computeTickPositions(this.getPlotHeight());
            float[] labelValues = new float[yPositions.length];
            // labels run from the minimum at the bottom up to the maximum at the top
            float valIterator = minValue;
            // The defaults give 11 ticks, so diff = 200 / 10 = 20. Filling from the last index
            // down gives labelValues[10] = -100 through labelValues[0] = 100, built by repeated
            // float addition, so the top value can drift slightly.
            float diff = (this.maxValue - this.minValue) / (float) (labelValues.length - 1);
            for (int i = labelValues.length - 1; i >= 0; i--) {
                labelValues[i] = valIterator;
                valIterator += diff;
            }

            // Half the text height is added to the baseline so each label sits roughly centred on
            // its tick.
            float textHeight = this.labelTextSize * this.density / 2.0f;

            for (int j = 0; j < labelValues.length; j++) {
                canvas.drawText(String.format("%." + Integer.toString(this.decimals) + "f", labelValues[j]), _left, yPositions[j] + textHeight + this.labelOffset, _linePaint);
                float yPos = yPositions[j] + this.labelOffset;
                // A 3dp tick extends right from the label column into the plot.
                canvas.drawLine(leftInset, yPos, leftInset + 3.0f * this.density, yPos, _linePaint);
            }
        }

        if (this.showXLabels) {
            float[] xPositions = this.computeXPositions();
            float xTop = this.getHeight() - (float) this.bottomInset;

            for (int i = 0; i < xPositions.length; ++i) {
                String label;
                // With the default xLabelMode of 1, mode is 0 and each label is the entry index
                // times xStep, e.g. 0, 3, 6 for xStep 3.
                int mode = (this.xLabelMode - 1);
                if (mode != 0) {
                    if (mode == 1) {
                        throw null;
                    }
                    label = "";
                } else {
                    label = Integer.toString(this.xStep * i + 0);
                }

                float labelOffset = 8.0f * this.density;
                // Half the label width, rounded, is subtracted so the text is centred under its
                // tick.
                float labelWidth = (float) Math.round(_linePaint.measureText(label) / 2.0f);
                float labelX = xPositions[i] - labelWidth;
                // The baseline sits 8dp plus one text height below the plot bottom xTop, inside
                // the bottomInset band.
                float labelY = xTop + labelOffset + this.labelTextSize * this.density;
                canvas.drawText(label, labelX, labelY, _linePaint);
                float _xPos = xPositions[i];
                canvas.drawLine(_xPos, xTop, _xPos, xTop + density * 2.0f, _linePaint);
            }
        }

        Paint _tempPaint = new Paint();
        _tempPaint.setColor(this.lineColor);
        _tempPaint.setStrokeWidth(1.0f * this.density);
        _tempPaint.setStyle(Paint.Style.STROKE);
        float[] yPositions = this.computeTickPositions(this.getPlotHeight());

        for (int i = 0; i < yPositions.length; ++i) {
            // Horizontal grid lines reuse the tick positions and run from leftInset to leftInset/2
            // short of the right edge. This is the same 1.5 × leftInset that getPlotWidth removes.
            canvas.drawLine(this.leftInset, yPositions[i] + this.labelOffset, this.getWidth() - this.leftInset / 2.0f, yPositions[i] + this.labelOffset, _tempPaint);
        }


        Paint _axisPaint = new Paint(_tempPaint);
        _axisPaint.setStrokeWidth(2.0f);
        // A 2px line at half the plot height marks the middle of the value range, which is zero
        // for the default -100 to 100.
        canvas.drawLine(this.leftInset, this.getPlotHeight() / 2.0f + this.labelOffset, this.getWidth() - this.leftInset / 2.0f, this.getPlotHeight() / 2.0f + this.labelOffset, _axisPaint);
        float[] xPositions = this.computeXPositions();

        for (int i = 0; i < xPositions.length; ++i) {
            // Vertical grid lines run from the top offset down to the plot bottom at each X
            // position.
            canvas.drawLine(xPositions[i], this.labelOffset, xPositions[i], this.getPlotHeight() + this.labelOffset, _tempPaint);
        }

        if (this.extraSeriesByName != null && this.extraSeriesByName.size() > 0) {
            this.getPlotWidth();
            this.plotHeight = this.getPlotHeight();
            this.getEntryCount();
            Iterator iterator = this.extraSeriesByName.keySet().iterator();
            if (iterator.hasNext()) {
                String label = (String) iterator.next();
                this.extraSeriesByName.get(label);
                throw null;
            }
        }


        if (this.seriesByName != null && this.seriesByName.size() > 0) {
            this.getPlotWidth();
            this.plotHeight = this.getPlotHeight();
            this.getEntryCount();
            Iterator iterator = this.seriesByName.keySet().iterator();
            if (iterator.hasNext()) {
                String name = (String) iterator.next();
                this.seriesByName.get(name);
                throw null;
            }
        }

    }

    /**
     * Returns evenly spaced Y offsets from 0 to height inclusive, one for each step between min
     * and max, with index 0 at the top. The count truncates toward zero. With the defaults that is
     * 200 / 20 + 1 = 11 positions, height/10 apart.
     */
    private float[] computeTickPositions(float height) {
        int _count = (int) ((this.maxValue - this.minValue) / this.stepSize) + 1;
        float[] yPositions = new float[_count];

        for (int i = 0; i < _count; ++i) {
            yPositions[i] = height / (float) (_count - 1) * (float) i;
        }

        return yPositions;
    }

    /**
     * The plot fills the view height, minus bottomInset when X labels need room beneath it.
     */
    private float getPlotHeight() {
        float plotHeight = (float) this.getHeight();
        if (this.showXLabels) {
            plotHeight = this.getHeight() - (float) this.bottomInset;
        }

        return plotHeight;
    }

    /**
     * When the Y axis is shown, removes leftInset on the left plus half of it on the right. It
     * uses whatever leftInset the latest onDraw left behind.
     */
    private float getPlotWidth() {
        float plotWidth = this.getWidth();
        if (this.showYAxis) {
            plotWidth -= this.leftInset + this.leftInset / 2.0f;
        }

        return plotWidth;
    }

    /**
     * Gives one position per xStep entries in an array of size ceil(entryCount / xStep). For 10
     * entries and xStep 3, i = 0, 3, 6, 9 gives 4 positions at leftInset + plotWidth·i/9. Entry
     * index entryCount − 1 would land on the plot's right edge.
     */
    private float[] computeXPositions() {
        int entryCount = this.getEntryCount();
        float[] positions = new float[(int) Math.ceil((float) entryCount / xStep)];


        int k = 0;

        for (int i = 0; i < entryCount; i += this.xStep) {
            positions[k] = this.getPlotWidth() / (float) (entryCount - 1) * (float) i + this.leftInset;
            ++k;
        }

        return positions;
    }

    /**
     * Returns 0 when seriesByName is empty and -1 when it is null.
     */
    private int getEntryCount() {
        if (this.seriesByName != null) {
            Iterator entries = this.seriesByName.keySet().iterator();

            while (true) {
                if (!entries.hasNext()) {
                    return 0;
                }

                String entry = (String) entries.next();
                this.seriesByName.get(entry);
                throw null;
            }
        } else {
            return -1;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Defaults: values from -100 to 100 in steps of 20 with one decimal, 7dp labels, both axes
     * shown, and numeric X labels on every entry. The minimum size is 150×100 px.
     */
    public Charter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.seriesByName = new TreeMap();
        this.extraSeriesByName = new HashMap();
        this.labelOffset = 5.0f * this.getResources().getDisplayMetrics().density;
        this.leftInset = 0.0f;
        this.minValue = -100.0f;
        this.maxValue = 100.0f;
        this.showXLabels = true;
        this.showYAxis = true;
        this.density = context.getResources().getDisplayMetrics().density;
        this.bottomInset = Math.round(16.0f * this.density);
        this.decimals = 1;
        this.stepSize = 20.0f;
        this.labelTextSize = 7.0f;
        this.xStep = 1;
        this.lineColor = Color.parseColor("");
        this.xLabelMode = 1;
        this.setMinimumWidth(150);
        this.setMinimumHeight(100);
    }
}
