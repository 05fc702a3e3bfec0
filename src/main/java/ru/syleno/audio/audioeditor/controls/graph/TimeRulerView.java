/*
 * Draws a time ruler: a black strip with labelled timecode grid lines, the two channel offset
 * markers read from the shared VisualMixer, and a green playhead line. One pixel covers zoom
 * samples, and scrollOffset is the sample shown at the left edge. The owner pushes zoom, scroll
 * offset and play position through the setters, and each setter requests a redraw. onDraw then
 * rebuilds the whole ruler from those fields and the fixed sample rate.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import strings.StringDecoder;
import timecode.TimeCode;

final class TimeRulerView extends View {
    private Paint gridPaint;
    private Paint leftMarkerPaint;
    private Paint rightMarkerPaint;

    private Paint leftWavePaint;
    private Paint rightWavePaint;
    private Paint playheadPaint;

    private Paint labelBluePaint;
    private Paint labelGrayPaint;
    private Paint labelOrangePaint;

    /**
     * Sample index at the left edge. It is divided by zoom in positionToX and compared with grid
     * positions in onDraw.
     */
    private int scrollOffset = 0;
    /**
     * Samples per pixel. It is a divisor throughout this class, so it must stay positive.
     */
    private int zoom = 100;
    private int playPosition = 0;
    private int sampleRate = 44100;
    private float density;
    /**
     * Top y of the marker lines and triangles, 15 dp down, which puts it below the label baselines
     * drawn at 12 dp.
     */
    private float markerTop;

    final VisualMixer mixer;

    public TimeRulerView(Context context, VisualMixer mixer) {
        super(context);

        this.mixer = mixer;

        density = context.getResources().getDisplayMetrics().density;
        markerTop = 15 * density;

        gridPaint = new Paint();
        gridPaint.setColor(Color.argb(255, 90, 90, 90));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);

        leftWavePaint = new Paint();
        leftWavePaint.setColor(Color.argb(255, 26, 170, 217));
        leftWavePaint.setStrokeWidth(1);
        leftWavePaint.setAntiAlias(true);
        leftWavePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        rightWavePaint = new Paint();
        rightWavePaint.setColor(Color.argb(255, 255, 170, 24));
        rightWavePaint.setStrokeWidth(1);
        rightWavePaint.setAntiAlias(true);
        rightWavePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelGrayPaint = new Paint();
        labelGrayPaint.setColor(Color.argb(255, 90, 90, 90));
        labelGrayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelGrayPaint.setStrokeWidth(1.5f);
        labelGrayPaint.setAntiAlias(true);
        labelGrayPaint.setTextSize(12 * density);

        leftMarkerPaint = new Paint();
        leftMarkerPaint.setColor(Color.argb(255, 26, 170, 217));
        leftMarkerPaint.setStyle(Paint.Style.STROKE);
        leftMarkerPaint.setStrokeWidth(2);

        rightMarkerPaint = new Paint();
        rightMarkerPaint.setColor(Color.argb(255, 255, 170, 24));
        rightMarkerPaint.setStyle(Paint.Style.STROKE);
        rightMarkerPaint.setStrokeWidth(2);

        playheadPaint = new Paint();
        playheadPaint.setColor(Color.argb(255, 0, 255, 0));
        playheadPaint.setStyle(Paint.Style.STROKE);
        playheadPaint.setStrokeWidth(2);

        labelBluePaint = new Paint();
        labelBluePaint.setColor(Color.argb(255, 26, 170, 217));
        labelBluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelBluePaint.setStrokeWidth(1.5f);
        labelBluePaint.setAntiAlias(true);
        labelBluePaint.setTextSize(12 * density);

        labelOrangePaint = new Paint();
        labelOrangePaint.setColor(Color.argb(255, 255, 170, 24));
        labelOrangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelOrangePaint.setStrokeWidth(1.5f);
        labelOrangePaint.setAntiAlias(true);
        labelOrangePaint.setTextSize(12 * density);
    }

    // Draws a triangular marker pointing right, with its top-left corner at (x, y)
    private void drawMarker(Canvas c, int x, int y, Paint p) {
        Path path = new Path();
        path.moveTo((float)x, (float)y);
        path.lineTo((float)x, (float)y + 14 * density);
        path.lineTo((float)x + 14 * density, (float)y + 7 * density);
        c.drawPath(path, p);
    }

    /**
     * Scales both the position and the scroll offset down by zoom before subtracting, so positions
     * left of the view give negative x. Example: zoom 100, scrollOffset 5000 and position 7300
     * give 73 - 50 = 23.
     */
    private int positionToX(int position) {
        int scroll = scrollOffset / zoom;
        getWidth();
        position = position / zoom;
        if (position < scroll) {
            return 0 - (scroll - position);
        }
        else if (position >= scroll) {
            return position - scroll;
        }
        else {
            return -1;
        }
    }

    public final void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public final void setScrollOffset(int offset) {
        scrollOffset = offset;
        invalidate();
    }

    public final void setPlayPosition(int pos) {
        playPosition = pos;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        TimeCode.fromSamples(sampleRate, scrollOffset);
        long pos;
        TimeCode step = new TimeCode(StringDecoder.ds(new byte[]{}));
        long z = zoom;
        long taktStep = (long)sampleRate / 10 / 10;                     // count of samples in 10 ms

        step.parse(StringDecoder.ds(new byte[]{}));
        // intDt first holds the pixel width of 10 ms. Each pass measures the current step and only
        // then lengthens it by one unit, so the loop ends with the step one unit past the first
        // one that reached 280 pixels.
        long intDt = taktStep / z;
        // grow the grid step until it is at least 280 pixels wide
        while (intDt < 280) {
            intDt = TimeCode.toSamples(step, sampleRate) / z;
            step.add(1);
        }
        // From here on, intDt is the step length in samples, not pixels.
        intDt = TimeCode.toSamples(step, sampleRate);
        // Rounds scrollOffset up to a multiple of the step, so the first line is the first grid
        // time at or right of the left edge. Example: a step of 4410 and scrollOffset 10000 give
        // 8820, which becomes 13230.
        long leftSample = scrollOffset / intDt * intDt;
        if (leftSample < scrollOffset)
            leftSample += intDt;
        long sampleDt = intDt / z;                                     // one grid step's width in pixels
        pos = leftSample;
        long lines = 1 + getWidth() / sampleDt;                         // how many lines can be displayed on the screen at the moment
        long xPos = (pos - scrollOffset) / z;                          // the position, where the first line should be displayed
        for(int i = 0; i < lines; ++i) {
            float x = xPos;
            // upper value is timeline height
            canvas.drawLine(x, 15 * density, x, getHeight(), gridPaint);

            // Each label is the timecode of the line's own sample position, not of its pixel.
            String stamp = TimeCode.fromSamples(sampleRate, pos).toString();

            // Centres the label on its line using the blue paint's width, which has the same text
            // size as the gray paint used to draw it. The clamp keeps labels near the left edge
            // from starting off-screen.
            float xLabel = x - labelBluePaint.measureText(stamp) / 2;
            if(xLabel < 0)
                xLabel = 0;

            canvas.drawText(stamp, xLabel, 12 * density, labelGrayPaint);
            xPos += sampleDt;
            pos += intDt;
        }

        // Timeline markers
        int y = Math.round(markerTop);

        // The mixer's level array gives each channel's start offset in samples: index 0 is left
        // and index 1 is right. Both markers are drawn without a visibility check, unlike the
        // playhead.
        int lX = positionToX(VisualMixer.getLevels(mixer)[0]);
        canvas.drawLine((float)lX, markerTop, (float)lX, getHeight(), leftMarkerPaint);
        int rX = positionToX(VisualMixer.getLevels(mixer)[1]);
        canvas.drawLine((float)rX, markerTop, (float)rX, getHeight(), rightMarkerPaint);

        // The filled triangles hang from markerTop and point right from each marker line.
        drawMarker(canvas, lX, y, leftWavePaint);
        drawMarker(canvas, rX, y, rightWavePaint);

        // Playhead
        int pX = positionToX(playPosition);
        // The playhead is skipped when it falls outside 0 to width, for example after scrolling
        // past it.
        if (pX >= 0 && pX <= getWidth()) {
            canvas.drawLine((float)pX, markerTop, (float)pX, getHeight(), playheadPaint);
        }
    }
}
