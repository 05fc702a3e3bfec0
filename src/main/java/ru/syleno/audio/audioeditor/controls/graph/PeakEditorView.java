/*
 * Draws a time ruler over the editor's scroll window and lets the user drag trim-range edges and
 * markers. onDraw maps time positions to pixels with timeToX, using the editor's scroll position
 * and zoom. It then paints grid labels, markers with labels, the selection, the play cursor and
 * the secondary selection. onTouchEvent offers each event to the gesture detector first. Otherwise
 * a down event picks a drag target with hitTest on the start and end ranges, then getPointsInRange
 * on markers, and move events rewrite that target's position, passing changed ranges to the
 * editor's data listener. The static accessors give the tap and menu listeners access to the
 * editor, popup and menu.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.AudioSession;
import app.audio.Marker;
import app.audio.TimeRange;
import app.selector.ChipGroup;
import timecode.TimeCode;
import app.waveform.DataListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;


import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PeakEditorView extends View {
    public boolean visible = true;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint boldLabelPaint;
    private Paint startPaint;
    private Paint fillPaint;
    private Paint endPaint;
    private Paint cursorPaint;
    private Paint cursorFillPaint;
    private Paint cursorLabelPaint;
    private PeakEditor editor;
    private float density;
    /**
     * Top of the marker band in pixels: 15 density units, below the time labels, whose baseline is
     * at 12 units.
     */
    private float topY;
    /**
     * Touch window width in pixels (28 density units); getHitTolerance multiplies it by zoom to
     * get time units.
     */
    private float hitScale;
    /**
     * Two probe markers that getPointsInRange reuses as the lower and upper bounds of a subSet
     * query; each call overwrites their positions.
     */
    private Marker[] endpoints = new Marker[] {new Marker(0, ""), new Marker(0, "")};
    private ChipGroup menuAdapter = new ChipGroup(getContext());
    private PopupWindow popup = new PopupWindow(getContext());
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new TimelineTapListener(this));
    /**
     * Current drag target: 0 none, 1 and 2 the start and end of the start range, 3 and 4 the start
     * and end of the end range, 5 the marker held in dragPoint.
     */
    private int dragMode = 0;
    private Marker dragPoint = null;
    /**
     * Time distance between the touch and the grabbed position at ACTION_DOWN, subtracted on every
     * move so the grabbed item keeps its distance from the finger instead of jumping under it.
     */
    private long dragOffset = 0;
    private Paint dragPaint; private Paint dragStrokePaint; private Paint dragFillPaint;

    /**
     * Takes density from the editor and builds every paint from the editor's colours once; onDraw
     * only picks among them.
     */
    public PeakEditorView(Context context, PeakEditor editor) {
        super(context);
        this.editor = editor;
        this.density = this.editor.density;
        this.topY = this.density * 15.0f;
        gridPaint = new Paint();
        gridPaint.setColor(this.editor.getGridColor());
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2.0f);
        labelPaint = new Paint();
        // Uses the selection colour's RGB with alpha forced to 255, so handles stay opaque even
        // when the selection colour is translucent.
        labelPaint.setColor(Color.argb(255, Color.red(this.editor.getSelectionColor()),
                Color.green(this.editor.getSelectionColor()), Color.blue(this.editor.getSelectionColor())));
        labelPaint.setStrokeWidth(1.0f); labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        boldLabelPaint = new Paint();
        boldLabelPaint.setColor(this.editor.getGridColor());
        boldLabelPaint.setStyle(Paint.Style.FILL);
        boldLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldLabelPaint.setAntiAlias(true);
        boldLabelPaint.setTextSize(12.0f * this.editor.density);
        startPaint = new Paint();
        startPaint.setColor(this.editor.getSelectionColor());
        startPaint.setStyle(Paint.Style.STROKE);
        startPaint.setStrokeWidth(2.0f);
        fillPaint = new Paint();
        fillPaint.setColor(this.editor.getSelectionFillColor());
        fillPaint.setStyle(Paint.Style.FILL);
        dragPaint = new Paint();
        dragPaint.setColor(this.editor.getCursorColor());
        dragStrokePaint = new Paint();
        dragStrokePaint.setStyle(Paint.Style.STROKE);
        dragStrokePaint.setStrokeWidth(2.0f);
        dragStrokePaint.setColor(this.editor.getCursorColor());
        dragFillPaint = new Paint();
        dragFillPaint.setStyle(Paint.Style.FILL);
        dragFillPaint.setColor(this.editor.getCursorColor());
        // Secondary-selection shading is the cursor colour at alpha 180.
        dragFillPaint.setAlpha(180);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        endPaint = new Paint();
        endPaint.setColor(this.editor.getCursorColor());
        endPaint.setStyle(Paint.Style.STROKE);
        endPaint.setStrokeWidth(2.0f);
        cursorPaint = new Paint();
        cursorPaint.setColor(this.editor.getMarkerColor());
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2.0f);
        cursorFillPaint = new Paint();
        cursorFillPaint.setColor(this.editor.getMarkerColor());
        cursorFillPaint.setAlpha(200);
        cursorFillPaint.setStrokeWidth(1.0f);
        cursorFillPaint.setAntiAlias(true);
        cursorFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorLabelPaint = new Paint();
        cursorLabelPaint.setColor(this.editor.getMarkerColor());
        cursorLabelPaint.setStyle(Paint.Style.FILL);
        cursorLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        cursorLabelPaint.setAntiAlias(true);
        cursorLabelPaint.setTextSize(12.0f * this.editor.density);
        hitScale = 28.0f * this.density;
        popup.setOutsideTouchable(true);
        // Menu choices go to PeakMenuListener, which reaches this view's editor through the static
        // accessors.
        menuAdapter.setListener(new PeakMenuListener(this));
    }

    // Accessors used by the gesture and menu listeners
    static ChipGroup getMenuAdapter(PeakEditorView view) {
        return view.menuAdapter;
    }

    static PopupWindow getPopup(PeakEditorView view) {
        return view.popup;
    }

    static PeakEditor getEditor(PeakEditorView view) {
        return view.editor;
    }

    /**
     * Returns the markers within half the hit tolerance of pixel x, or null when the editor's
     * marker set is null or empty.
     */
    static SortedSet getPointsAt(PeakEditorView view, float x) {
        return view.getPointsInRange(x);
    }

    static int getHitBorder(PeakEditorView view, float x, TimeRange range) {
        return view.hitTest(x, range);
    }

    /**
     * Closes a popup already on screen before showing it again, and shows nothing when the menu
     * adapter has no items; x is the horizontal offset from this view passed to showAsDropDown.
     */
    static void showMenu(PeakEditorView view, int x) {
        view.popup.setOutsideTouchable(true);
        if(view.popup.isShowing()) {
            view.popup.dismiss();
        }
        if(view.menuAdapter.getCount() > 0) {
            view.popup.setContentView(view.menuAdapter);
            view.popup.showAsDropDown(view, x, 0, Gravity.BOTTOM);
        }
    }

    /**
     * Converts pixel x to time as x times zoom plus scroll, then sets the probes half a tolerance
     * either side and returns the TreeSet view between them, lower bound inclusive and upper
     * exclusive. Example: x 100, zoom 10, scroll 5000 and density 2 give pos 6000, tolerance 560
     * and probes at 5720 and 6280. The returned view is backed by the marker set.
     */
    private SortedSet getPointsInRange(float x) {
        TreeSet<Marker> pts = PeakEditor.getMarkers(editor);
        if(pts != null) {
            if(pts.size() > 0) {
                long pos = (long) (x * editor.getZoom() + editor.getScrollPosition());
                long poffset = this.getHitTolerance() / 2;
                endpoints[0].setPosition(pos - poffset);
                endpoints[1].setPosition(pos + poffset);
                SortedSet<Marker> subset = pts.subSet(endpoints[0], endpoints[1]);
                return subset;
            }
        }
        return null;
    }

    /**
     * Returns 1 when x lies within half the tolerance of the range's end, else 0 when it lies near
     * the start, else -1, which is also the result for a null range. Bounds are inclusive. The end
     * is tested first, so when both edges fall inside the window, as with a range narrower than
     * the tolerance, the end wins.
     */
    private int hitTest(float x, TimeRange range) {
        if (range != null) {
            long pos = (long) (x * editor.getZoom() + editor.getScrollPosition());
           if (pos >= range.getEnd() - (this.getHitTolerance() / 2) && pos <= range.getEnd() + (this.getHitTolerance() / 2)) {
                return 1;
            }
            if (pos >= range.getStart() - (this.getHitTolerance() / 2) && pos <= range.getStart() + (this.getHitTolerance() / 2)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Builds a triangle 14 density units tall that hangs from (x, y): border 1 points left, for a
     * range end, and 0 or any other value points right. The path is left open; every paint passed
     * here fills, which closes it.
     */
    private void drawMarkerHandle(Canvas canvas, int x, int y, int border, Paint paint) {
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x, y + (14 * density));
        switch(border) {
            case 0: path.lineTo(x + (14 * density), y + (7 * density)); break;
            case 1: path.lineTo(x - (14 * density), y + (7 * density)); break;
            default: path.lineTo(x + (14 * density), y + (7 * density)); break;
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Divides both the position and the scroll position by zoom and returns the difference, so
     * positions left of the window give negative pixels. Example: zoom 10, scroll 5000, position
     * 4800 gives 480 minus 500, that is -20; position 6000 gives 100.
     */
    private long timeToX(long x) {
        long offset = editor.getScrollPosition() / editor.getZoom();
        getWidth();
        long pos = x / editor.getZoom();
        if(pos < offset) {
            return 0 - (offset - pos);
        }
       if(pos >= offset) {
            return pos - offset;
        }
        return -1;
    }

    /**
     * Hit window in time units: 28 density units of screen width times zoom, so the touch area has
     * the same on-screen size at any zoom.
     */
    private long getHitTolerance() {
        return (long)(hitScale * editor.getZoom());
    }

    /**
     * Paints in layers, each over the last: background, time grid and labels, markers, selection,
     * play cursor, then secondary selection.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawColor(editor.getBackgroundColor());
        long offset = editor.getScrollPosition();
        // Timecodes come from the first channel's audio session; the grid is skipped when that
        // session is null.
        AudioSession asess = PeakEditor.getChannels(editor).get(0).audioSource;
        if(asess != null) {
            // Grid lines are 280 pixels apart, which is 280 times zoom in time units.
            long zoom = editor.getZoom(); long lineSkip = 280 * zoom;
            // Rounds the scroll position up to the next multiple of the step so the first line is
            // at or right of the left edge. Example: zoom 10 and scroll 5000 give step 2800, floor
            // 2800, raised to 5600 and drawn at x 60.
            long offset61 = (offset / lineSkip) * lineSkip;
            if(offset61 < offset) offset61 += lineSkip;
            long nextSkip = lineSkip / zoom;
            if (nextSkip != 0) {
                // The extra line covers the partial interval at the right edge.
                long xcount = (getWidth() / nextSkip) + 1;
                long xc = (offset61 - offset) / zoom;
                for (long counter = 0; counter < xcount; counter++) {
                    canvas.drawLine(xc, 15.0f * density, xc, getHeight(), gridPaint);
                    String lineText = TimeCode.format(offset61, asess).toString();
                    float textWidth = boldLabelPaint.measureText(lineText);
                    float xd = xc - (textWidth / 2);
                    // Keeps the first label from being clipped at the left edge.
                    if(xd < 0) xd = 0;
                    canvas.drawText(lineText, xd, 12.0f * density, boldLabelPaint);
                    xc += nextSkip;
                    offset61 += lineSkip;
                }
            }
        }
        // Each marker gets a full-height line, a right-pointing handle, and its label with the
        // bracketed time 15 density units right of the line.
        for (Marker mark: PeakEditor.getMarkers(editor)) {
            long x = timeToX(mark.getPosition());
            canvas.drawLine(x, topY, x, getHeight(), cursorPaint);
            drawMarkerHandle(canvas, (int) x, Math.round(topY), 0, cursorFillPaint);
            String lineText = mark.getLabel();
            long pos = mark.getPosition();
            lineText += " [" + TimeCode.formatTime(PeakEditor.getChannels(editor).get(0).audioSource.getChannels(), pos).toString() + "]";
            canvas.drawText(lineText, x + (15 * density),
                    topY + cursorLabelPaint.getTextSize(), cursorLabelPaint);
        }
        TimeRange tm = editor.getSelection();
        if(tm != null) {
            long start = tm.getStart(); long stop = tm.getEnd();
            // Nothing is drawn for a negative start. Handles appear only when on screen, but the
            // fill band is clipped to the view, so an off-screen edge still shades up to the
            // border.
            if(start >= 0) {
                long x = timeToX(start);
                if(x >= 0 && x <= getWidth()) {
                    canvas.drawLine(x, topY + (14 * density), x, getHeight(), startPaint);
                    drawMarkerHandle(canvas, (int) x, Math.round(topY), 0, labelPaint);
                }
                if(stop >= 0) {
                    long tx = timeToX(stop);
                    if (tx >= 0 && tx <= getWidth()) {
                        canvas.drawLine(tx, topY + (14 * density), tx, getHeight(), startPaint);
                        drawMarkerHandle(canvas, (int) tx, Math.round(topY), 1, labelPaint);
                    }
                    // These four cases clip the 14-unit band between start and stop to the view:
                    // both edges off screen, only start off, only stop off, or both inside.
                    if(x <= 0 && tx >= getWidth()) {
                        canvas.drawRect(0, topY, getWidth(), topY + (14 * density), fillPaint);
                    }
                    if(x <= 0 && tx < getWidth() && tx > 0) {
                        canvas.drawRect(0, topY, tx, topY + (14 * density), fillPaint);
                    }
                    if(x > 0 && x < getWidth() && tx >= getWidth()) {
                        canvas.drawRect(x, topY, getWidth(), topY + (14 * density), fillPaint);
                    }
                    if(x > 0 && tx < getWidth()) {
                        canvas.drawRect(x, topY, tx, topY + (14 * density), fillPaint);
                    }
                } else {
                    // With a negative stop, only a left-pointing handle is drawn at the start.
                    drawMarkerHandle(canvas, (int) x, Math.round(topY), 1, labelPaint);
                }
            }
        }
        // The play cursor is a full-height line, drawn only when it falls inside the view.
        long x = timeToX(editor.getCursorPosition());
        if(x >= 0 && x <= getWidth()) {
            canvas.drawLine(x, topY, x, getHeight(), endPaint);
        }
        // The secondary selection is shown inverted: handles mark its edges, and the band outside
        // the range, left of start and right of stop, is shaded with dragFillPaint.
        if(editor.getSecondarySelection() != null) {
            tm = editor.getSecondarySelection();
            long start = tm.getStart(); long stop = tm.getEnd();
            if(start >= 0) {
                long xd = timeToX(start);
                if(xd >= 0 && xd <= getWidth()) {
                    canvas.drawLine(xd, topY + (14 * density), xd, getHeight(), dragStrokePaint);
                    drawMarkerHandle(canvas, (int) xd, Math.round(topY), 0, dragPaint);
                }
                // Shades from the left edge up to start; a start past the right edge shades the
                // whole band.
                if(xd > 0 && xd < getWidth()) {
                    canvas.drawRect(0, topY, xd, topY + (14 * density), dragFillPaint);
                }
                if(xd >= getWidth()) {
                    canvas.drawRect(0, topY, getWidth(), topY + (14 * density), dragFillPaint);
                }
                if(stop >= 0) {
                    long tx = timeToX(stop);
                    if(tx >= 0 && tx <= getWidth()) {
                        canvas.drawLine(tx, topY + (14 * density), tx, getHeight(), dragStrokePaint);
                        drawMarkerHandle(canvas, (int) tx, Math.round(topY), 1, dragPaint);
                    }
                    // Shades from stop to the right edge; a stop at or before the left edge shades
                    // the whole band.
                    if(tx > 0 && tx < getWidth()) {
                        canvas.drawRect(tx, topY, getWidth(), topY + (14 * density), dragFillPaint);
                    }
                    if(tx <= 0) {
                        canvas.drawRect(0, topY, getWidth(), topY + (14 * density), dragFillPaint);
                    }
                } else {
                    drawMarkerHandle(canvas, (int) xd, Math.round(topY), 1, labelPaint);
                }
            }
        }
    }

    /**
     * Events the gesture detector consumes return true here. Otherwise DOWN picks a drag target,
     * MOVE applies it, and UP and CANCEL clear it. DOWN and unhandled actions return true, which
     * Android needs to keep delivering the rest of the gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if(!gestureDetector.onTouchEvent(event)) {
            if(event != null) {
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Clears the old target so a touch that hits nothing cannot move the last
                        // dragged item.
                        this.dragMode = 0; this.dragPoint = null;
                        //region Trim[Handles] & Marker dragging
                        float offset = editor.getScrollPosition();
                        float zoom = editor.getZoom();
                        long pos = (long)(event.getX() * zoom + offset);
                        int hit1 = this.hitTest(event.getX(), PeakEditor.getStartRange(editor));
                        int hit2 = this.hitTest(event.getX(), PeakEditor.getEndRange(editor));
                        Set<Marker> pts = getPointsInRange(event.getX());
                        // Priority is the start range, then the end range, then markers; within a
                        // range, hitTest prefers the end edge.
                        if(hit1 >= 0) {
                            switch(hit1) {
                                case 0:
                                    // Example: a touch at 6100 on a start edge at 6000 stores 100,
                                    // so a later move to 6500 sets the start to 6400.
                                    dragOffset = pos - PeakEditor.getStartRange(editor).getStart();
                                    dragMode = 1;
                                    break;
                                case 1:
                                    dragOffset = pos - PeakEditor.getStartRange(editor).getEnd();
                                    dragMode = 2;
                                    break;
                            }
                            break;
                        } else if(hit2 >= 0) {
                            switch (hit2) {
                                case 0:
                                    dragOffset = pos - PeakEditor.getEndRange(editor).getStart();
                                    dragMode = 3;
                                    break;
                                case 1:
                                    dragOffset = pos - PeakEditor.getEndRange(editor).getEnd();
                                    dragMode = 4;
                                    break;
                            }
                            break;
                        } else if(pts != null) {
                            if(pts.size() > 0) {
                                dragMode = 5;
                                // When several markers fall in the window, the one at iteration
                                // index size / 2 is taken; for three markers that is the second.
                                int counter = -1; int pos2 = pts.size() / 2;
                                for (Marker each: pts) {
                                    counter++; if(counter == pos2) {
                                        dragOffset = pos - each.getPosition();
                                        dragPoint = each; break;
                                    }
                                }
                            }
                        }
                        //endregion
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger ends any drag; CANCEL does the same but returns
                        // false.
                        this.dragMode = 0; this.dragPoint = null;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if(dragMode > 0) {
                            //region Dragging: process code
                            DataListener listener = editor.dataListener;
                            // Converts touch x to time as on DOWN, then subtracts the grab offset.
                            long dx = (long) (event.getX() * editor.getZoom() + editor.getScrollPosition()) - dragOffset;
                            // dragMode minus one selects the case: 0 to 3 are range edges, 4 is a
                            // marker.
                            switch ((dragMode - 1))  {
                                case 0:
                                    // Each range edit sets the edge directly and hands the changed
                                    // range to the data listener when one is set.
                                    if (PeakEditor.getStartRange(editor) != null) {
                                        PeakEditor.getStartRange(editor).setStart(dx);
                                        if (listener != null) {
                                            listener.onData(PeakEditor.getStartRange(editor));
                                        }
                                    }
                                    break;
                                case 1:
                                    if (PeakEditor.getStartRange(editor) != null) {
                                        PeakEditor.getStartRange(editor).setEnd(dx);
                                        if (listener != null) {
                                            listener.onData(PeakEditor.getStartRange(editor));
                                        }
                                    }
                                    break;
                                case 2:
                                    if (PeakEditor.getEndRange(editor) != null) {
                                        PeakEditor.getEndRange(editor).setStart(dx);
                                        if (listener != null) {
                                            listener.onData(PeakEditor.getEndRange(editor));
                                        }
                                    }
                                    break;
                                case 3:
                                    if (PeakEditor.getEndRange(editor) != null) {
                                        PeakEditor.getEndRange(editor).setEnd(dx);
                                        if (listener != null) {
                                            listener.onData(PeakEditor.getEndRange(editor));
                                        }
                                    }
                                    break;
                                case 4:
                                    if (dragPoint != null && PeakEditor.getMarkers(editor) != null) {
                                        // The marker leaves the TreeSet before its position
                                        // changes and is added back afterwards, because a TreeSet
                                        // cannot relocate an element whose ordering changes while
                                        // it is inside.
                                        PeakEditor.getMarkers(editor).remove(dragPoint);
                                        // Clamps to 0 through duration minus 10; for example,
                                        // duration 1000 and dx 1200 give 990.
                                        if (dx < 0) {
                                            dx = 0;
                                        }
                                        if (dx >= PeakEditor.getDuration(editor)) {
                                            dx = PeakEditor.getDuration(editor) - 10;
                                        }
                                        TreeSet<Marker> markers = PeakEditor.getMarkers(editor);
                                        if(markers != null) {
                                            if (markers.size() != 0) {
                                                // Moves dx just past any other marker within 5
                                                // units: a marker at 500 turns 503 into 506. Later
                                                // markers in the same pass are compared with the
                                                // moved value.
                                                for (Marker each : markers) {
                                                    long each2 = each.getPosition();
                                                    if (dx >= each2 - 5 && dx <= each2 + 5) {
                                                        dx = each2 + 5 + 1;
                                                    }
                                                }
                                            }
                                        }
                                        dragPoint.setPosition(dx);
                                        PeakEditor.getMarkers(editor).add(dragPoint);
                                        if (listener != null) {
                                            PeakEditor.getMarkers(editor);
                                        }
                                    }
                                    break;
                             }
                            //endregion
                            editor.setScrollPosition(editor.getScrollPosition());
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        this.dragMode = 0; this.dragPoint = null;
                        return false;
                }
            }
        }
        return true;
    }
}
