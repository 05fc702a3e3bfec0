/*
 * An abstract Android View that draws a scrolling, zoomable graph of an audio track and turns
 * touch input into scroll, zoom and cursor changes. Horizontal placement rests on two fields:
 * position, the sample offset at the left edge, and zoom, the number of samples per pixel, which
 * timeToX combines to map samples to pixels. Each onDraw paints the background and vertical time
 * ticks, then a linear or decibel horizontal grid chosen by drawStyle, then subclass extras, then
 * the editor's bounds, markers, selection and finally the cursor. The setters store a value,
 * request a redraw and notify a listener only when asked, so linked views can be updated without
 * echoing the change back. The grid points built during each draw are passed to the scale view
 * callback at its end.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.AudioSession;
import app.audio.Marker;
import app.audio.TimeRange;
import app.audio.effect.SpectralEffect;
import app.waveform.FrameListener;
import app.waveform.ScaleView;
import app.waveform.SeekListener;
import app.waveform.TickListener;
import timecode.TimeCode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;


import java.util.TreeSet;

/**
 * Base view for scrolling and zooming graphs of an audio track with a time
 * grid, selection and labels
 */
public abstract class GraphView extends View
{

    /**
     * Source of colors, bounds, markers and selection; while it is null onDraw draws only the
     * background, ticks, grid, extras and cursor.
     */
    protected PeakEditor peakEditor;
    /**
     * Listeners for scroll, cursor and zoom changes; each may be null and is called only when the
     * matching setter gets notifyListeners true.
     */
    protected TickListener positionListener;
    protected SeekListener cursorListener;
    protected FrameListener zoomListener;
    /** view scroll position */
    protected long position;
    protected int state = 0;
    /** samples per one pixel */
    protected long zoom = 1000;
    protected boolean needsRedraw = false;
    protected AudioSession audioSource;
    /**
     * Field initializers run after super(context), so the context is already available here.
     */
    private float density = this.getContext().getResources().getDisplayMetrics().density;
    /** touch slop as a number of pixels on screen */
    private int touchSlop = Math.round(2 * density);
    /** second touch pointer position for two-finger zoom mode */
    private long secondPosition = 0;
    /** timeline position under the first touch pointer */
    private long pressPosition = 0;
    /**
     * pressX stays at the x where the finger went down and is used for tap detection, while downX
     * moves with each ACTION_MOVE so every move scrolls only by the change since the previous
     * event.
     */
    private float pressX, downX;
    /**
     * set when a pointer goes up, blocks scrolling until the next down
     */
    private boolean scrollLocked = false;
    /**
     * cursor position
     */
    protected long cursorPosition;
    // Parameters for grid drawing
    private int backgroundColor = Color.BLACK;
    /**
     * Shared by tickPaint and gridPaint.
     */
    private int gridColor = Color.argb(255, 90, 90, 90);
    /**
     * onDraw switches on drawStyle - 1: 1 draws the linear grid, 2 the decibel grid, and any other
     * value draws no horizontal grid and leaves gridPoints as they were.
     */
    private int drawStyle = 1;
    protected Paint tickPaint;
    /**
     * Rebuilt on each draw with style 1 or 2: row 0 holds the label value, row 1 the y pixel of
     * the same line.
     */
    private float[][] gridPoints;//points of units for y axis of a scale
    /**
     * Receives gridPoints at the end of every onDraw when set.
     */
    private ScaleView drawCallback;// scale view for bg wave scale
    /**
     * Paint used to draw amplitude grid
     */
    protected Paint gridPaint;
    /**
     * Paint used to draw label markers
     */
    protected Paint labelPaint;
    /**
     * Selection paint
     */
    protected Paint selectionPaint;
    /** selection fill paint */
    protected Paint selectionFillPaint;
    /** fill paint for areas outside of the bounds */
    protected Paint fillPaint;
    /** bound line paint */
    protected Paint cursorPaint;
    /**
     * Draws the cursor line, while marker lines use labelPaint; both take the editor's marker
     * color.
     */
    protected Paint markerPaint;
    /**
     * creates instance of timeline view
     *
     * @param context
     */
    public GraphView(Context context)
    {
        // Only tickPaint and gridPaint get a color here; the other paints keep Paint's default
        // color until setPeakEditor assigns the editor colors.
        super(context);
        tickPaint = new Paint();
        tickPaint.setColor(gridColor);
        this.tickPaint.setStyle(Paint.Style.STROKE);
        this.tickPaint.setStrokeWidth(2);

        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(1);

        this.selectionPaint = new Paint();
        this.selectionPaint.setStrokeWidth(2);
        this.selectionPaint.setStyle(Paint.Style.STROKE);

        this.cursorPaint = new Paint();
        this.cursorPaint.setStrokeWidth(2);
        this.cursorPaint.setStyle(Paint.Style.STROKE);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        // This alpha is replaced by 140 once setPeakEditor sets the fill color.
        this.fillPaint.setAlpha(40);
        this.selectionFillPaint = new Paint();
        this.selectionFillPaint.setStyle(Paint.Style.FILL);

        this.markerPaint = new Paint();
        this.markerPaint.setStyle(Paint.Style.STROKE);
        this.markerPaint.setStrokeWidth(2);

        labelPaint = new Paint();
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setStrokeWidth(2);

    }

    /**
     *
     * @return vertical units count
     */
    public abstract int getRowCount();

    /**
     * Samples per pixel; timeToX divides by it, so it must never be zero.
     */
    public long getZoom()
    {
        return zoom;
    }

    /**
     *
     * @return current grid unit points, usely for drawing horizontal line units on vertical scale
     */
    public final float[][] getGridPoints()
    {
        return gridPoints;
    }

    /**
     * Both positions are divided by zoom before subtracting, so x is counted in whole pixel
     * columns and is negative for samples left of the view. With zoom 100, position 1050 and a
     * sample at 1390: viewPosition is 10, the sample's column is 13 and x is 3.
     */
    protected final long timeToX(long absolutePosition)
    {
        long viewPosition = this.position / getZoom();
        int viewWidth = this.getWidth();
        long viewAbsoluteOffset = (absolutePosition / getZoom());
        long selectionStart = viewAbsoluteOffset;
        if (selectionStart < viewPosition)
            return 0 - (viewPosition - selectionStart);
        if (selectionStart >= viewPosition)
            return selectionStart - viewPosition;
        return -1;
    }

    /**
     * sets current editor cursor position
     *
     * @param position
     */
    public final void setCursorPosition(long position, boolean notifyListeners)
    {
        // invalidate only queues a redraw; TimelineSyncListener calls this with false so the other
        // views do not report the change back.
        this.cursorPosition = position;
        this.invalidate();
        if (notifyListeners && this.cursorListener != null)
            this.cursorListener.onSeek(position);
    }

    /**
     * sets current timeline position
     */
    public void setPosition(long position, boolean notifyListeners)
    {
        // No clamping here; onTouchEvent clamps negative positions to 0 before calling.
        this.position = position;
        this.needsRedraw = true;
        this.invalidate();
        if (notifyListeners && this.positionListener != null)
            this.positionListener.onTick(position);
    }

    /**
     * sets current time zoom
     */
    public final void setZoom(long zoom, boolean notifyListeners)
    {
        // No lower bound is applied here; onTouchEvent passes at least 1.
        this.zoom = zoom;
        this.needsRedraw = true;
        this.invalidate();
        if (notifyListeners && this.zoomListener != null)
            this.zoomListener.onFrame(zoom);
    }

    /**
     * Sets editor and takes paint colors from it
     *
     * @param editor
     */
    public void setPeakEditor(PeakEditor editor)
    {
        // editor must be non-null, since its colors are read at once.
        this.peakEditor = editor;
        this.selectionPaint.setColor(this.peakEditor.getSelectionColor());

        this.cursorPaint.setColor(this.peakEditor.getCursorColor());
        this.fillPaint.setColor(this.peakEditor.getCursorColor());
        // The alpha is set after setColor because setColor also replaces the alpha.
        this.fillPaint.setAlpha(140);

        this.selectionFillPaint.setColor(this.peakEditor.getSelectionFillColor());
        this.markerPaint.setColor(peakEditor.getMarkerColor());
        this.labelPaint.setColor(peakEditor.getMarkerColor());
    }

    public final void setDrawCallback(ScaleView cb)
    {
        this.drawCallback = cb;
    }

    /**
     * The grid and gridPoints are rebuilt on the next draw with the new style.
     */
    public final void setDrawStyle(int style)
    {
        this.drawStyle = style;
        this.invalidate();
    }

    /**
     * Called after the ticks and grid and before the bounds, markers, selection and cursor, so
     * those are drawn over the subclass content.
     */
    protected abstract void drawExtras(Canvas canvas);

    @Override
    protected final void onDraw(Canvas canvas)
    {
        canvas.drawColor(this.backgroundColor);
        // Without an editor the tick spacing is worked out from 44100.
        int samplerate = 44100;
        if (this.peakEditor != null)
            samplerate = this.audioSource.getChannels();
        // adding mark locations
        long pos = this.position;
        // pos is converted to a TimeCode and back; the zoom 1 branch draws ticks only when that
        // round trip gives less than pos.
        TimeCode posMain = TimeCode.fromSamples(samplerate, pos);
        long absposition = TimeCode.toSamples(posMain, samplerate);
        TimeCode markPeriod = new TimeCode("00:00:00.01");
        long zoom = this.getZoom();
        // For 44100 this is 441.
        long markRawPeriod = samplerate/100;
        // At one sample per pixel a sample count is also a pixel count, so the lines are
        // markRawPeriod pixels apart.
        if (zoom == 1) {
            markRawPeriod = samplerate / 100;//10ms vertical lines
            TimeCode firstMarkTime = new TimeCode("00:00:00.01");//10ms
            if (absposition < pos) {
                TimeCode markPosition = posMain.clone();
                markPosition.add(firstMarkTime.getValue());
                long moveTime = TimeCode.toSamples(markPosition, samplerate);
                for (long pm = moveTime - (pos - absposition); pm < this.getWidth(); pm += markRawPeriod)
                    canvas.drawLine(pm, 0, pm, this.getHeight(), tickPaint);
            }
        }
        else
            if (zoom > 1) {
            // Example with zoom 10: onemspixels is 70 and minimumMarkPeriodPx is 2800 samples, so
            // ticks fall on multiples of 2800 samples.
            long onemspixels = 7 * zoom;
            long minimumMarkPeriodPx = 40 * onemspixels;
            //calculate first mark position
            long firstMarkPosition = (pos / minimumMarkPeriodPx) * minimumMarkPeriodPx;
            if (firstMarkPosition < pos)
                firstMarkPosition += minimumMarkPeriodPx;

            // 2800 / 10 gives 280 pixels between ticks at zoom 10.
            long markPeriodPx = minimumMarkPeriodPx / zoom;// distance between equal time marks
            if (markPeriodPx < 40 * 7)
                markPeriodPx = 40 * 7;
            // With width 1000: 1 + 3 = 4 ticks; using the example above they fall at x 60, 340,
            // 620 and 900, where 60 is (5600 - 5000) / 10.
            long visiblemarks = 1 + (this.getWidth() / markPeriodPx);
            long xOffset = ((firstMarkPosition - pos) / zoom);
            for (int pm = 0; pm < visiblemarks; pm++) {
                canvas.drawLine(xOffset, 0, xOffset, this.getHeight(), this.tickPaint);
                xOffset += markPeriodPx;
            }
        }
        switch ((this.drawStyle - 1))
        {
            case 1:// decibel scale, horizontal line for each 4 decibels
            {
                int v = 4;
                // Rows are tried at 0, 4, 8, 12 and 16 dB, with c running 1 to 5; each kept row
                // writes its upper line at index c and its lower line at the mirrored index length
                // - c - 1, so indices 0 and 9 stay zero.
                this.gridPoints = new float[2][10];// 0-label, 1-value
                int lastY = 0;
                int c = 0;
                for (int dB = 0; dB < 20; dB += v) {
                    int y1 = this.getHeight() / 2 - (int) (this.getHeight() * (SpectralEffect.decibelsToGain(-1 * dB) / 2.0));
                    int y2 = this.getHeight() / 2 + (int) (SpectralEffect.decibelsToGain(-1 * dB) / 2.0 * this.getHeight());
                    c++;
                    // skip lines too close to the previous one
                    if ((dB > 0) && (y1 - lastY < 15 * this.density))
                        continue;
                    this.gridPoints[0][c] = -1 * dB;
                    this.gridPoints[0][this.gridPoints[0].length - c - 1] = -1 * dB;
                    this.gridPoints[1][c] = y1;
                    this.gridPoints[1][this.gridPoints[1].length - c - 1] = y2;

                    canvas.drawLine(0, y1, this.getWidth(), y1, gridPaint);
                    canvas.drawLine(0, y2, this.getWidth(), y2, gridPaint);
                    lastY = y1;
                }
                // Top, bottom and centre lines are drawn in tickPaint over the grid.
                canvas.drawLine(0, 0, this.getWidth(), 0, this.tickPaint);
                canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, this.tickPaint);
                canvas.drawLine(0, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, this.tickPaint);
            }
            break;
            case 0:// linear scale
            {
                // Eight bands: height 400 gives px 50, lines at y 0 to 350 and a gridPoints width
                // of 9.
                int px = this.getHeight() / 8;
                this.gridPoints = new float[2][this.getHeight() / px + 1];// 0-label, 1-value
                float scaleValue = 1;
                float delta = -0.25F;
                int c = 0;
                for (int y = 0; y < this.getHeight(); y += px) {
                    canvas.drawLine(0, y, this.getWidth(), y, gridPaint);
                    this.gridPoints[1][c] = y;
                    this.gridPoints[0][c] = scaleValue;

                    // Labels fall by 0.25 and turn back after passing 0, giving 1, 0.75, 0.5,
                    // 0.25, 0, 0.25, 0.5, 0.75, mirrored around the middle line.
                    scaleValue += delta;
                    if (scaleValue < 0) {
                        delta *= -1;
                        scaleValue += 2 * delta;
                    }
                    c++;
                }
                canvas.drawLine(0, 0, this.getWidth(), 0, this.tickPaint);
                canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, this.tickPaint);
                canvas.drawLine(0, this.getHeight() / 2, this.getWidth(), this.getHeight() / 2, this.tickPaint);
            }
            break;
        }
        drawExtras(canvas);
        // The left bound shades from 0 to its x, and the whole view once its x reaches the width;
        // the right bound shades from its x to the width, and the whole view once its x is at or
        // left of 0. A negative bound is not drawn, and the right bound is checked only when the
        // left one is not negative.
        if (this.peakEditor != null) {
            long playPos = this.peakEditor.getLeftBound();
            long secPos = this.peakEditor.getRightBound();
            if (playPos >= 0) {
                long phX = this.timeToX(playPos);
                if (phX >= 0 && phX <= this.getWidth())
                    canvas.drawLine(phX, 0, phX, this.getHeight(), this.cursorPaint);
                if (phX > 0 && phX < this.getWidth())//bound is visible
                    canvas.drawRect(0, 0, phX, this.getHeight(), this.fillPaint);
                if (phX >= this.getWidth())
                    canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.fillPaint);
                if (secPos >= 0) {
                    phX = this.timeToX(secPos);
                    if (phX >= 0 && phX <= this.getWidth())
                        canvas.drawLine(phX, 0, phX, this.getHeight(), this.cursorPaint);
                    if (phX > 0 && phX < this.getWidth())//bound is visible
                        canvas.drawRect(phX, 0, this.getWidth(), this.getHeight(), this.fillPaint);
                    if (phX <= 0)
                        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.fillPaint);
                }
            }
        }
        if (this.peakEditor != null) {
            // Every marker gets a line at its x, with no test for visibility.
            TreeSet<Marker> markers = PeakEditor.getMarkers(peakEditor);
            for (Marker label : markers) {
                float x = this.timeToX(label.getPosition());
                canvas.drawLine(x, 0, x, this.getHeight(), this.labelPaint);
            }
        }
        if (this.peakEditor != null) {
            // The fill is chosen by where startx and endx fall. With width 1000, startx -20 and
            // endx 400, only the 'start in left, end visible' case matches and fills 0 to 400.
            TimeRange selection = this.peakEditor.getSelection();
            if (selection != null)// draw selection
            {
                long startTime = selection.getStart();
                long endTime = selection.getEnd();
                if (startTime >= 0) {
                    long startx = this.timeToX(startTime);
                    if (startx >= 0 && startx <= this.getWidth())
                        canvas.drawLine(startx, 0, startx, this.getHeight(), this.selectionPaint);
                    if (endTime >= 0) {
                        long endx = this.timeToX(endTime);
                        if (endx >= 0 && endx <= this.getWidth())
                            canvas.drawLine(endx, 0, endx, this.getHeight(), this.selectionPaint);
                        if ((startx <= 0) && (endx >= this.getWidth()))// both out of side
                            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), selectionFillPaint);
                        if ((startx <= 0) && (endx < this.getWidth()) && (endx > 0)) // start in left  and end visible
                            canvas.drawRect(0, 0, endx, this.getHeight(), selectionFillPaint);
                        if ((startx > 0) && (startx < this.getWidth()) && (endx >= this.getWidth()))// start is visible, end is on right side
                            canvas.drawRect(startx, 0, this.getWidth(), this.getHeight(), selectionFillPaint);
                        if ((startx > 0) && (endx < this.getWidth()))// start is  visible, end is visible
                            canvas.drawRect(startx, 0, endx, this.getHeight(), selectionFillPaint);

                    }
                }
            }
        }
        // The cursor is drawn last, so it lies over the selection and bounds.
        long markPosition = this.timeToX(this.cursorPosition);
        if (markPosition >= 0 && markPosition <= this.getWidth())
            canvas.drawLine(markPosition, 0, markPosition, this.getHeight(), markerPaint);
        // The scale view gets the grid points from this draw.
        if (this.drawCallback != null)
            this.drawCallback.setValues(this.gridPoints);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        // Moves compute from this snapshot of the scroll position taken before any change in this
        // event.
        long pos = this.position;

        // Pointer down and up are matched on the masked action because their raw value carries a
        // pointer index; the second switch uses the raw action, which equals ACTION_DOWN,
        // ACTION_MOVE or ACTION_UP since those carry no index.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() > 1)// two-finger down
                    this.secondPosition = (long) ((ev.getX(1)) * this.zoom + this.position);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Resets the anchors to pointer index 0 and locks scrolling until the next
                // ACTION_DOWN.
                this.downX = ev.getX();
                this.pressX = ev.getX();
                this.pressPosition = (long) ((this.downX) * this.zoom + this.position);
                this.scrollLocked = true;
                break;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.pressX = ev.getX();
                // Timeline position under the first finger, the first zoom anchor.
                this.pressPosition = (long) (this.downX * this.zoom + this.position);
                this.scrollLocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {// two-finger down
                    // The anchored sample distance is divided by the current pixel distance
                    // between the fingers: anchors at 10000 and 30000 with fingers 400 px apart
                    // give zoom 50, and pinching to 200 px gives 100. The result is kept at 1 or
                    // more.
                    long zoom = (long) (Math.abs(this.secondPosition - this.pressPosition)/Math.abs(ev.getX(1)- ev.getX()));
                    this.setZoom(Math.max(1, zoom), true);
                }
                {
                    if (this.scrollLocked)
                        break;
                    if (ev.getX() > this.downX)// move left 
                    {
                        // Dragging right shows earlier samples: 20 px at zoom 100 moves the view
                        // back 2000 samples.
                        long shift = (int) ((ev.getX() - this.downX) * this.zoom);
                        long newPosition = pos - shift;
                        if (ev.getPointerCount() > 1) {
                            long pos1 = this.pressPosition;
                            long pos2 = this.secondPosition;
                            float x1 = ev.getX();
                            float x2 = ev.getX(1);
                            // With two fingers, the smaller anchored time is placed under the
                            // leftmost finger: anchor 10000, zoom 50 and leftmost x 100 give 5000.
                            newPosition = (long) (Math.min(pos1, pos2) - Math.min(x1, x2) * this.zoom);
                        }
                        if (newPosition >= 0)// view is not overflowed
                            this.setPosition(newPosition, true);
                        else
                            this.setPosition(0, true);
                    }
                    else {// move right
                        long shift = (int) ((this.downX - ev.getX()) * this.zoom);
                        long newPosition = pos + shift;
                        if (ev.getPointerCount() > 1) {
                            long pos1 = this.pressPosition;
                            long pos2 = this.secondPosition;
                            float x1 = ev.getX();
                            float x2 = ev.getX(1);
                            newPosition = (long) (Math.min(pos1, pos2) - Math.min(x1, x2) * this.zoom);
                        }
                        if (newPosition >= 0)// view is not overflowed
                            this.setPosition(newPosition, true);
                        else
                            this.setPosition(0, true);
                    }
                    // Only the change since this event counts for the next move.
                    this.downX = ev.getX();
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release within touchSlop of the press counts as a tap; longer drags leave the
                // cursor unchanged.
                if ((this.pressX + this.touchSlop >= ev.getX())
                        && (this.pressX - this.touchSlop <= ev.getX())) {
                    // The press x is truncated to a whole pixel before mapping: x 120.7 at zoom
                    // 100 with pos 5000 gives 17000.
                    long xTime = (int) (this.pressX) * this.zoom + pos ;
                    this.setCursorPosition(xTime, true);
                }
                break;
            default:
                break;
        }
        // The event is always reported as handled so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public final void setBackgroundColor(int color)
    {
        // Stored for onDraw's drawColor instead of being passed to View's own background.
        this.backgroundColor = color;
        this.invalidate();
    }
}
