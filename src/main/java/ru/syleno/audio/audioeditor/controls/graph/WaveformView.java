/*
 * Shows the channels of a VisualMixer as scrolling waveform columns over a grid, with channel
 * offset markers and a playhead, and turns touches into taps, drags and pinch zooms. Each channel
 * is rendered into its own full-size bitmap only while its dirty flag is set. setZoom and
 * setScrollOffset set both flags, and later frames reuse the bitmaps. The setters also forward
 * changes to optional hosts: the play position and zoom go to the mixer's header view, and the
 * scroll offset goes to the scroll host's onValueChanged. One pixel covers zoom samples, and
 * scrollOffset is the sample at the left edge.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import strings.StringDecoder;
import timecode.TimeCode;

final class WaveformView extends View {
    private int touchSlop;
    private float downTouchX, lastTouchX;
    /**
     * Sample positions under the second and first finger when a gesture starts, each computed as x
     * * zoom + scrollOffset. Pinch zoom and two-finger scrolling use them as anchors.
     */
    private long secondPointerPosition = 0, startPosition  = 0;
    /**
     * Set when a secondary pointer lifts, so the remaining moves of that gesture do not scroll.
     * The next ACTION_DOWN clears it.
     */
    private boolean ignoreMove = false;

    private VisualMixer mixer;

    private int zoom = 100;
    private int scrollOffset = 0;
    private int playPosition;
    private Bitmap leftBitmap, rightBitmap;

    private Paint gridPaint;
    private Paint thinGridPaint;
    private Paint leftMarkerPaint;
    private Paint rightMarkerPaint;
    private Paint leftWavePaint;
    private Paint rightWavePaint;
    private Paint playheadPaint;
    private Paint backgroundPaint;

    private PeakMenuListener positionHost;
    private PeakMenuListener zoomHost;
    private PeakMenuListener scrollHost;

    private int    sampleRate = 44100;
    /**
     * While true, the next onDraw rebuilds that channel's bitmap and then clears the flag.
     * Otherwise the cached bitmap is drawn as is.
     */
    private boolean  leftDirty = true;
    private boolean rightDirty = true;

    public WaveformView(Context context, VisualMixer mixer) {
        super(context);

        this.mixer = mixer;

        // Two dp in pixels. An ACTION_UP this close to the down point counts as a tap.
        touchSlop = Math.round(2 * this.getContext().getResources().getDisplayMetrics().density);

        gridPaint = new Paint();
        gridPaint.setColor(Color.argb(255, 90, 90, 90));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2);

        thinGridPaint = new Paint();
        thinGridPaint.setColor(Color.argb(255, 90, 90, 90));
        thinGridPaint.setStyle(Paint.Style.STROKE);
        thinGridPaint.setStrokeWidth(1);

        leftWavePaint = new Paint();
        leftWavePaint.setStrokeWidth(2);
        leftWavePaint.setColor(Color.argb(225, 26, 170, 217));
        leftWavePaint.setStyle(Paint.Style.STROKE);

        rightWavePaint = new Paint();
        rightWavePaint.setStrokeWidth(2);
        rightWavePaint.setColor(Color.argb(140, 255, 170, 24));
        rightWavePaint.setStyle(Paint.Style.STROKE);

        leftMarkerPaint = new Paint();
        leftMarkerPaint.setStrokeWidth(2);
        leftMarkerPaint.setStyle(Paint.Style.STROKE);
        leftMarkerPaint.setColor(Color.argb(255, 26, 170, 217));

        rightMarkerPaint = new Paint();
        rightMarkerPaint.setStrokeWidth(2);
        rightMarkerPaint.setStyle(Paint.Style.STROKE);
        rightMarkerPaint.setColor(Color.argb(255, 255, 170, 24));

        playheadPaint = new Paint();
        playheadPaint.setColor(Color.argb(255, 0, 255, 0));
        playheadPaint.setStyle(Paint.Style.STROKE);
        playheadPaint.setStrokeWidth(2);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor(StringDecoder.ds(new byte[]{})));
        backgroundPaint.setStrokeWidth(2);

        invalidate();
    }

    /**
     * Maps a 16-bit amplitude to a y value around mid-height, and Short.MAX_VALUE reaches the
     * bottom edge. Example: with a height of 200, mid is 100 and sample 16384 maps to 100 +
     * round(16384 * 100 / 32767) = 150.
     */
    private int sampleToY(int sample) {
        int mid = getHeight() / 2;
        return mid + Math.round(sample * ((float)mid / (float)Short.MAX_VALUE));
    }

    /**
     * Uses the same mapping as the ruler, so markers and the playhead line up with it. Example:
     * zoom 200, scrollOffset 10000 and sample 14000 give 70 - 50 = 20.
     */
    private int sampleToX(int sample) {
        int scroll = scrollOffset / zoom;
        getWidth();
        sample = sample / zoom;
        if (sample < scroll) {
            return 0 - (scroll - sample);
        }
        else if (sample >= scroll) {
            return sample - scroll;
        }
        else {
            return -1;
        }
    }

    /**
     * Clamps zoom to at least 200, the lowest value at which onDraw paints the waveform. Only the
     * copy sent to the header view can be raised further, to the mixer's getMaxValue; the stored
     * field keeps the clamped value.
     */
    public final void setZoom(int zoom) {
        if(zoom < 200)
            zoom = 200;
        this.zoom = zoom;
        if (zoomHost != null) {
            VisualMixer mixer = (VisualMixer) zoomHost.view;
            if(zoom < VisualMixer.getMaxValue(mixer))
                zoom = VisualMixer.getMaxValue(mixer);
            VisualMixer.getHeader(mixer).setZoom(zoom);
        }
        // Every column covers a different span of samples after a zoom change, so both bitmaps
        // must be rebuilt.
        leftDirty = rightDirty = true;
        invalidate();
    }

    public final void setScrollOffset(int offset) {
        scrollOffset = offset;

        if (scrollHost != null) {
            // The scroll host receives the raw offset before the redraw is requested.
            scrollHost.onValueChanged(offset);
        }

        leftDirty = rightDirty = true;
        invalidate();
    }

    public final void setPlayPosition(int pos) {
        playPosition = pos;

        if (positionHost != null) {
            VisualMixer.getHeader((VisualMixer)(positionHost.view)).setPlayPosition(pos);
        }

        // The visible span is width * zoom samples from scrollOffset. A position outside it
        // scrolls the view so that position sits at the left edge. Example: width 500, zoom 200
        // and scrollOffset 0 show samples 0 to 100000, so position 120000 scrolls to 120000.
        if (pos > scrollOffset + getWidth() * zoom || pos < scrollOffset) {
            setScrollOffset(pos);
        }
        invalidate();
    }

    public final void setPositionHost(PeakMenuListener host) {
        positionHost = host;
    }

    public final void setZoomHost(PeakMenuListener host) {
        zoomHost = host;
        // Marks the cached bitmaps stale when a host is attached.
        leftDirty = rightDirty = true;
    }

    public final void setScrollHost(PeakMenuListener host) {
        scrollHost = host;
        leftDirty = rightDirty = true;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        TimeCode leftBound  = TimeCode.fromSamples(sampleRate, scrollOffset);
        long leftSample = TimeCode.toSamples(leftBound, sampleRate);
        TimeCode maxZoom = new TimeCode(StringDecoder.ds(new byte[]{}));
        long z = zoom;
        long taktStep = (long)sampleRate / 10 / 10;                     // count of samples in 10 ms

        // At one sample per pixel, lines are spaced taktStep pixels apart, and only when the
        // rounded left bound lies before scrollOffset.
        if(z == 1) {
            maxZoom = new TimeCode(StringDecoder.ds(new byte[]{}));

            if (leftSample < scrollOffset) {
                TimeCode gridBound = leftBound.clone();
                gridBound.add(maxZoom.getValue());
                long gridStart = TimeCode.toSamples(gridBound, sampleRate) - (scrollOffset - leftSample);
                for (long i = gridStart; i < getWidth(); i += taktStep) {
                    float x = i;
                    canvas.drawLine(x, 0, x, getHeight(), gridPaint);
                }
            }
        }
        else if (z > 1) {
            maxZoom.parse(StringDecoder.ds(new byte[]{}));
            // Uses the same step search as the time ruler: it lengthens the step until it is at
            // least 280 pixels wide.
            long intDt = taktStep / z;
            // grow the grid step until it is at least 280 pixels wide
            while (intDt < 280) {
                intDt = TimeCode.toSamples(maxZoom, sampleRate) / z;
                maxZoom.add(1);
            }
            intDt = TimeCode.toSamples(maxZoom, sampleRate);
            // Rounds up to the first grid time at or after the left edge, as the ruler does.
            leftSample = scrollOffset / intDt * intDt;
            if (leftSample < scrollOffset)
                leftSample += intDt;
            long sampleDt = intDt / z;                                     // one grid step's width in pixels
            long lines = 1 + getWidth() / sampleDt;                         // how many lines can be displayed on the screen at the moment
            long xPos = (leftSample - scrollOffset) / z;                    // the position, where the first line should be displayed
            for(int i = 0; i < lines; ++i) {
                float x = xPos;
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
                xPos += sampleDt;
            }
        }

        // Draws horizontal lines every sixth of the height. The fourth line, at y = 3 * height /
        // 6, is the middle and uses the thicker paint. Example: a height of 300 gives lines at 0,
        // 50 ... 250, and the one at 150 is thick.
        int stepDelta = getHeight() / 6;
        int level = 0;

        for(int y = 0; y < getHeight(); y += stepDelta) {
            if (level == 3)
                canvas.drawLine(0, (float)y, getWidth(), (float)y, gridPaint);
            else
                canvas.drawLine(0, (float)y, getWidth(), (float)y, thinGridPaint);
            ++level;
        }

        if (VisualMixer.getChannels(mixer)[0] != null) {
            // Left channel
            int midLine = getHeight() / 2;
            int scroll = scrollOffset;
            if (zoom >= 200)
            {
                if (leftDirty) {
                    // Starting at scroll minus the channel's level offset shifts that channel's
                    // data right by its offset. Each pixel column then advances by zoom samples.
                    int position = scroll - VisualMixer.getLevels(mixer)[0];
                    Path leftWave = new Path();
                    leftWave.moveTo(0, midLine);
                    // A fresh bitmap the size of the canvas is created on every rebuild.
                    leftBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(leftBitmap);
                    for (int x=0; x < getWidth(); x++) {
                        // The two returned values become the ends of the column's vertical line.
                        // Both are scaled by the channel's volume and cast back to short before
                        // mapping to y.
                        short[] s = VisualMixer.getChannels(mixer)[0].averageSamples(position);
                        c.drawLine((float)x, sampleToY((short)(s[0] * VisualMixer.getVolumes(mixer)[0])), (float)x, sampleToY((short)(s[1] * VisualMixer.getVolumes(mixer)[0])), leftWavePaint);
                        position += zoom;
                    }
                    leftDirty = false;
                }
                // The left bitmap goes down first. The right channel's more transparent paint,
                // drawn over it, leaves both waves visible.
                canvas.drawBitmap(leftBitmap, 0, 0, null);
            }
        }

        if (VisualMixer.getChannels(mixer)[1] != null) {
            // Right channel
            int midLine = getHeight() / 2;
            int scroll = scrollOffset;
            if (zoom >= 200)
            {
                if (rightDirty) {
                    int position = scroll - VisualMixer.getLevels(mixer)[1];
                    Path rightWave = new Path();
                    rightWave.moveTo(0, midLine);
                    rightBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(rightBitmap);
                    for (int x=0; x < getWidth(); x++) {
                        short[] s = VisualMixer.getChannels(mixer)[1].averageSamples(position);
                        c.drawLine((float)x, sampleToY((short)(s[0] * VisualMixer.getVolumes(mixer)[1])), (float)x, sampleToY((short)(s[1] * VisualMixer.getVolumes(mixer)[1])), rightWavePaint);
                        position += zoom;
                    }
                    rightDirty = false;
                }
                canvas.drawBitmap(rightBitmap, 0, 0, null);
            }
        }

        // Timeline markers
        float lX = sampleToX(VisualMixer.getLevels(mixer)[0]);
        canvas.drawLine(lX, 0, lX, getHeight(), leftMarkerPaint);
        float rX = sampleToX(VisualMixer.getLevels(mixer)[1]);
        canvas.drawLine(rX, 0, rX, getHeight(), rightMarkerPaint);

        // Playhead
        int pX = sampleToX(playPosition);
        if (pX >= 0 && pX <= getWidth()) {
            canvas.drawLine((float)pX, 0, (float)pX, getHeight(), playheadPaint);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
       super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Taps and drag deltas are measured against the offset at the start of this event, even
        // though setZoom and setScrollOffset may change it during handling.
        int currentScroll = scrollOffset;

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.getPointerCount() > 1) {
                // Records the sample under pointer index 1, which becomes the pinch anchor
                // opposite startPosition.
                secondPointerPosition = (long)(event.getX(1) * zoom + scrollOffset);
            }
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When a secondary finger lifts, the anchors reset to the remaining primary pointer so
            // that a later zoom or tap starts from it.
            lastTouchX = event.getX();
            downTouchX = event.getX();
            startPosition = (long)(lastTouchX * zoom + scrollOffset);
            ignoreMove = true;
        }

        // getAction keeps the pointer index bits of secondary pointer actions, so only primary
        // down, up and move events reach these cases.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                downTouchX = event.getX();
                startPosition = (long)(lastTouchX * zoom + scrollOffset);
                ignoreMove = false;
                break;
            case MotionEvent.ACTION_UP:
                // Check if it was a tap
                if (downTouchX + touchSlop >= event.getX() && downTouchX - touchSlop <= event.getX()) {
                    // A tap moves the playhead to the sample under the down point and then
                    // notifies the click listener.
                    setPlayPosition((int) (downTouchX * zoom + currentScroll));
                    callOnClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Zooming
                if (event.getPointerCount() > 1) {
                    // Keeps the anchored samples under the fingers: new zoom = sample distance
                    // between the anchors / current pixel distance between the fingers. Example:
                    // anchors 10000 and 50000 with fingers 200 px apart give zoom 200. setZoom
                    // then clamps any result below 200, including negative values from crossed
                    // fingers.
                    setZoom((int)((secondPointerPosition - startPosition) / (event.getX(1) - event.getX())));
                }

                if (!ignoreMove) {
                    // Watch left scroll bound
                    int delta;
                    // In a one-finger drag, moving right by dx pixels scrolls back by dx * zoom
                    // samples, and moving left scrolls forward. Example: zoom 200, scroll 10000
                    // and a 5 px move right give 9000.
                    if (event.getX() > lastTouchX) {
                        delta = (int) ((long) ((event.getX() - lastTouchX) * zoom));
                        delta = currentScroll - delta;
                        if (event.getPointerCount() > 1) {
                            // With two fingers, the offset is instead set so that the leftmost
                            // anchor sample sits under the leftmost finger.
                            delta = (int) (Math.min(startPosition, secondPointerPosition) - Math.min(event.getX(), event.getX(1)) * zoom);
                        }
                        // A negative offset clamps to 0, so the view cannot scroll before the
                        // first sample.
                        if (delta >= 0)
                            setScrollOffset(delta);
                        else
                            setScrollOffset(0);
                    } else {
                        delta = (int) ((long) ((lastTouchX - event.getX()) * zoom));
                        delta = currentScroll + delta;
                        if (event.getPointerCount() > 1) {
                            delta = (int) (Math.min(startPosition, secondPointerPosition) - Math.min(event.getX(), event.getX(1)) * zoom);
                        }
                        if (delta >= 0)
                            setScrollOffset(delta);
                        else
                            setScrollOffset(0);
                    }
                    // Later moves in the gesture measure from this point rather than from the down
                    // point.
                    lastTouchX = event.getX();
                }
                break;
        }

        // Consuming every event keeps the following move and up events of the gesture coming to
        // this view.
        return true;
    }
}
