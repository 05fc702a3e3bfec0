/*
 * Draws an equalizer response chart over ten bands, with a gain scale on the left, a frequency
 * scale with ten labels along the bottom, and a grid. Each curve gets a horizontal level line and
 * a smooth path through its band values, and a legend strip shows the title and curve names.
 * onLayout divides the view into four rectangles that onDraw and getBandPoint read, so drawing
 * depends on a layout pass having run. The public setters change the curves or the title and call
 * invalidate to redraw. Band columns come from EqBand ordinals 1 to 10.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import strings.StringDecoder;
import app.equalizer2.EqBand;

import java.util.ArrayList;

public class EqCharter extends View {
    private String title;
    /**
     * onDraw reads indices 0 to 9, so ten labels are expected before drawing.
     */
    private String[] freqLabels;
    private int gridColor;
    /**
     * The gain that maps to half the plot height in getBandPoint; 12 by default.
     */
    private float gainRange;
    private float leftMargin;
    private float legendMargin;
    private float density;
    private int labelColor;
    /**
     * Records the index in curves that each addCurve call assigned.
     */
    private ArrayList<Integer> curveIndexes;
    private float freqLabelMargin;
    private Paint labelPaint;
    private Paint curveNamePaint;
    private Paint titlePaint;
    private Paint gridPaint;
    /**
     * Each entry carries ten band values, a level weight, its paints and a legend name.
     */
    private ArrayList<CurveSeries> curves;
    private RectF plotRect;
    private RectF legendRect;
    private RectF gainScaleRect;
    private RectF freqScaleRect;

    public EqCharter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.gainRange = 12.0F;
        this.curves = new ArrayList<>(3);
        this.curveIndexes = new ArrayList<>(3);
        this.gridColor = Color.parseColor(StringDecoder.ds(new byte[]{}));
        this.labelColor = Color.parseColor(StringDecoder.ds(new byte[]{}));
        this.density = this.getResources().getDisplayMetrics().density;
        // The three margins chain to the same 20dp. leftMargin holds the gain labels,
        // freqLabelMargin the frequency labels and legendMargin the legend strip.
        this.leftMargin = 20.0F * this.density;
        this.freqLabelMargin = this.leftMargin;
        this.legendMargin = this.freqLabelMargin;
        this.title = StringDecoder.ds(new byte[]{});
        this.freqLabels = new String[]{};
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.gridPaint.setStrokeWidth(this.density);
        this.gridPaint.setColor(this.gridColor);
        // labelPaint, titlePaint and curveNamePaint are each copied from the paint before them, so
        // each inherits that paint's colour and style before the changes that follow.
        this.labelPaint = new Paint(this.gridPaint);
        this.labelPaint.setColor(this.labelColor);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize(10.0F * this.density);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.titlePaint = new Paint(this.labelPaint);
        this.titlePaint.setTextSize(12.0F * this.density);
        this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.curveNamePaint = new Paint(this.titlePaint);
        this.curveNamePaint.setTypeface(Typeface.DEFAULT);
    }

    /**
     * A null name becomes an empty string and null values become ten zeros, matching the ten bands
     * that onDraw reads. Both paints of the new curve get a 2dp stroke.
     */
    public final void addCurve(float[] values, float weight, int color, String name) {
        String _name = name;
        if (name == null) {
            _name = "";
        }

        float[] _values = values;
        if (values == null) {
            _values = new float[10];
        }

        this.curves.add(new CurveSeries(_values, weight, color, _name));


        this.curves.get(this.curves.size() - 1).fillPaint.setStrokeWidth(2.0F * this.density);
        this.curves.get(this.curves.size() - 1).strokePaint.setStrokeWidth(2.0F * this.density);
        this.curveIndexes.add(this.curves.size() - 1);
        this.invalidate();
    }

    public final void clearCurves() {
        this.curves.clear();
        this.invalidate();
    }

    public final void setTitle(String _title) {
        this.title = _title;
        this.invalidate();
    }

    /**
     * Sets the level drawn as a horizontal line. An index past the end is ignored, but the view
     * still redraws.
     */
    public final void setCurveGain(float _gain, int _index) {
        if (_index < this.curves.size()) {
            this.curves.get(_index).weight = _gain;
        }

        this.invalidate();
    }

    /**
     * Band ordinals 1 to 10 map to value slots 0 to 9; any other ordinal changes nothing. An index
     * at or past the curve count skips both the update and the redraw.
     */
    public final void setBandGain(int index, EqBand band, float gain) {
        if (index < this.curves.size()) {
            int bandIndex;
            switch (band.ordinal()) {
                case 1 :
                    bandIndex = 0;
                    break;
                case 2 :
                    bandIndex = 1;
                    break;
                case 3 :
                    bandIndex = 2;
                    break;
                case 4 :
                    bandIndex = 3;
                    break;
                case 5 :
                    bandIndex = 4;
                    break;
                case 6 :
                    bandIndex = 5;
                    break;
                case 7 :
                    bandIndex = 6;
                    break;
                case 8 :
                    bandIndex = 7;
                    break;
                case 9 :
                    bandIndex = 8;
                    break;
                case 10 :
                    bandIndex = 9;
                    break;
                default :
                    bandIndex = -1;
            }

            if (bandIndex >= 0) {
                this.curves.get(index).values[bandIndex] = gain;
            }

            this.invalidate();
        }

    }

    /**
     * Maps a band and a gain to pixels. x steps by a ninth of the plot width, from ordinal 1 at
     * the left to ordinal 10 at the right. y rises from the centre by (height/2)/gainRange per
     * unit of gain; e.g. plot height 152 and gain +6 gives centre − 76/12·6 = centre − 38, halfway
     * to the top.
     */
    private float[] getBandPoint(EqBand band, float gain) {
        return new float[]{this.plotRect.left + this.plotRect.width() / 9.0F * (float) (band.ordinal() - 1),
                this.plotRect.top + this.plotRect.height() / 2.0F + this.plotRect.height() / 2.0F / this.gainRange * gain * -1.0F};
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // At density 1 in a 300×200 view: gain scale (0, 8, 20, 160), frequency scale (20, 160,
        // 292, 180), legend (20, 180, 292, 192) and plot (20, 8, 292, 160). The plot's bottom is
        // taken from freqScaleRect, so that rectangle is built first.
        this.gainScaleRect = new RectF(0.0F, 8.0F * this.density, this.leftMargin,
                (float) this.getHeight() - this.legendMargin - this.freqLabelMargin);
        this.freqScaleRect = new RectF(this.leftMargin,
                (float) this.getHeight() - this.legendMargin - this.freqLabelMargin,
                (float) this.getWidth() - 8.0F * this.density, (float) this.getHeight() - this.legendMargin);
        this.legendRect = new RectF(this.leftMargin, (float) this.getHeight() - this.legendMargin,
                (float) this.getWidth() - 8.0F * this.density,
                (float) this.getHeight() - 8.0F * this.density);
        this.plotRect = new RectF(this.leftMargin, 8.0F * this.density,
                (float) this.getWidth() - 8.0F * this.density, this.freqScaleRect.top);
        this.invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawLine(this.gainScaleRect.right, this.gainScaleRect.top, this.gainScaleRect.right,
                this.gainScaleRect.bottom, this.gridPaint);
        // Five ticks at quarter intervals are labelled +12, +6, 0, −6, −12 from top to bottom. The
        // start of 12 and the step of 6 are fixed rather than taken from gainRange, and only
        // positive values get a plus sign.
        float _test2 = this.gainScaleRect.height() / 4.0F;
        int _id = 12;

        int _count;
        for (_count = 0; _count < 5; ++_count) {
            canvas.drawLine(this.gainScaleRect.right, this.gainScaleRect.top + (float) _count * _test2,
                    this.gainScaleRect.right - 4.0F * this.density,
                    this.gainScaleRect.top + (float) _count * _test2, this.gridPaint);


            String var6 = new StringBuilder(_id > 0 ? "+" : "").append(Integer.toString(_id)).toString();
            canvas.drawText(var6, this.gainScaleRect.right - 20.0F * this.density,
                    this.gainScaleRect.top + (float) _count * _test2 + 5.0F * this.density,
                    this.labelPaint);
            _id -= 6;
        }

        canvas.drawLine(this.freqScaleRect.left, this.freqScaleRect.top, this.freqScaleRect.right,
                this.freqScaleRect.top, this.gridPaint);
        // Ten ticks a ninth of the width apart put the first and last ticks on the scale's ends.
        // Each label starts 7dp left of its tick.
        float _test1 = this.freqScaleRect.width() / 9.0F;
        float _start = this.freqScaleRect.left;

        for (_count = 0; _count < 10; ++_count) {
            canvas.drawLine(_start, this.freqScaleRect.top, _start, this.freqScaleRect.top + 4.0F * this.density, this.gridPaint);
            canvas.drawText(this.freqLabels[_count], _start - 7.0F * this.density,
                    this.freqScaleRect.top + 14.0F * this.density, this.labelPaint);
            _start += _test1;
        }

        // The centre line marks zero gain, since getBandPoint puts gain 0 at half the plot height.
        canvas.drawLine(this.plotRect.left, this.plotRect.top + this.plotRect.height() / 2.0F,
                this.plotRect.right, this.plotRect.top + this.plotRect.height() / 2.0F,
                this.gridPaint);
        _test1 = this.plotRect.width() / 9.0F;
        _start = this.plotRect.left;

        for (_count = 0; _count < 10; ++_count) {
            canvas.drawLine(_start, this.plotRect.top, _start, this.plotRect.bottom, this.gridPaint);
            _start += _test1;
        }


        CurveSeries _curve;
        for (_count = 0; _count < this.curves.size(); ++_count) {
            _curve = this.curves.get(_count);
            // Only y is used here; it depends on the weight alone, not on the band.
            float _level = this.getBandPoint(EqBand.EQ_32HZ, _curve.weight)[1];
            canvas.drawLine(this.plotRect.left, _level, this.plotRect.right, _level, _curve.fillPaint);
            Path _path = new Path();
            double _path_x = this.plotRect.left;

            // cosine interpolation between neighbouring band points
            for (int _band = 0; _band < 9; ++_band) {
                // x moves one pixel per sample. This step stands in for sample 0, which is never
                // drawn, so each gap still covers its full rounded width and stays aligned with
                // the band columns.
                _path_x += 1.0D;
                float[] _point1 = this.getBandPoint(EqBand.values()[_band + 1], _curve.values[_band]);
                float[] _point2 = this.getBandPoint(EqBand.values()[_band + 2], _curve.values[_band + 1]);
                // One sample per pixel between two neighbouring band columns, e.g. 30 in a
                // 270px-wide plot.
                int _array_size = Math.round(_point2[0] - _point1[0]);
                float _level1 = _point1[1];
                float _level2 = _point2[1];

                float[] _array = new float[_array_size];
                float _step = 1.0F / (float) _array_size;

                int _i;
                for (_i = 0; _i < _array_size; ++_i) {
                    // f rises from 0 to 1 along a half cosine, so the path leaves and enters each
                    // band level flat. At i = 15 of 30, f = (1 − cos(π/2))/2 = 0.5, the midpoint
                    // of the two levels.
                    float f = (float) (1.0D - Math.cos((double) (_i * _step) * 3.141592653589793D)) / 2.0F;
                    _array[_i] = _level1 * (1.0F - f) + _level2 * f;
                }

                if (_band == 0) {
                    // The path starts at the first band's level on the plot's left edge.
                    _path.moveTo(this.plotRect.left, _point1[1]);
                }

                for (_i = 1; _i < _array_size; ++_i) {
                    _path.lineTo((float) _path_x, _array[_i]);
                    _path_x += 1.0D;
                }
            }

            canvas.drawPath(_path, _curve.strokePaint);
        }

        float _alone;
        float _x;
        float _y;
        float _ov;
        // The title comes first. Each curve then gets a 16dp sample line in its stroke paint, a
        // 20dp advance and its name, with 12dp of space after the name. Baselines sit 5dp below
        // the centre of the strip.
        _alone = this.titlePaint.measureText(this.title) + 8.0F * this.density;
        _x = this.legendRect.left;
        _y = this.legendRect.top + this.legendRect.height() / 2.0F + 5.0F * this.density;
        canvas.drawText(this.title, _x, _y, this.titlePaint);
        _ov = _alone + _x;

        for (_count = 0; _count < this.curves.size(); ++_count) {
            canvas.drawLine(_ov, this.legendRect.top + this.legendRect.height() / 2.0F, _ov + 16.0F * this.density,
                    this.legendRect.top + this.legendRect.height() / 2.0F, this.curves.get(_count).strokePaint);
            _ov += 20.0F * this.density;
            _y = this.legendRect.top + this.legendRect.height() / 2.0F + 5.0F * this.density;
            canvas.drawText(this.curves.get(_count).name, _ov, _y, this.curveNamePaint);
            _ov += this.curveNamePaint.measureText(this.curves.get(_count).name) + 12.0F * this.density;
        }

    }
}
