/*
 * Handles single taps on a peak editor view by moving the editor cursor to the tapped sample and
 * building a context menu of timeline actions for that spot. A tap on a start or end range border
 * can offer moving that range to the track start or end, a tap on markers offers editing and
 * removing each of them, and a tap on none of these offers setting the selection start or end and
 * adding a marker. An item for editing all markers is added whenever the editor has any. Every
 * other gesture callback takes no action and returns false, so only a single tap builds the menu.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.LocalizationManager;
import app.audio.Marker;
import app.audio.WorkspaceManager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Set;

/**
 * Gesture listener that builds the timeline menu on tap
 */
final class TimelineTapListener implements GestureDetector.OnGestureListener
{

    final PeakEditorView view;

    TimelineTapListener(PeakEditorView peakView)
    {

        this.view = peakView;
    }

    @Override
    public final boolean onDown(MotionEvent p1)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent p1, MotionEvent p2, float p3, float p4)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent p1)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent p1, MotionEvent p2, float p3, float p4)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent p1)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent ev)
    {
        PeakEditorView view = this.view;
        // A hidden view still consumes the tap but moves no cursor and shows no menu.
        if (!view.visible)
            return true;
        LocalizationManager localizer = WorkspaceManager.getInstance().getLocalizer();
        float x = PeakEditorView.getEditor(view).getScrollPosition();
        float step = PeakEditorView.getEditor(view).getZoom();
        // Same mapping as the graph views: x 120 at zoom 100 with scroll 5000 gives 17000.
        long pos = (long) (ev.getX() * step + x);//timeline position under the tap

        PeakEditorView.getEditor(view).setCursorPosition(pos);
        // Menu actions carry the value the editor reports back, not pos itself.
        long time = PeakEditorView.getEditor(view).getCursorPosition();
        // A negative result means no border was hit; 0 and 1 pick which move item is offered for
        // that range.
        int selectionStart = PeakEditorView.getHitBorder(view, ev.getX(), PeakEditor.getStartRange(PeakEditorView.getEditor(view)));
        int selectionEnd = PeakEditorView.getHitBorder(view, ev.getX(), PeakEditor.getEndRange(PeakEditorView.getEditor(view)));
        Set<Marker> labels = PeakEditorView.getPointsAt(view, ev.getX());
        // Cleared first so items from an earlier tap do not remain.
        PeakEditorView.getMenuAdapter(view).clear();
        if (selectionStart >= 0) {
            if (selectionStart == 0) {
                // Move-to-start is offered only when the range does not already begin at 0.
                if (PeakEditor.getStartRange(PeakEditorView.getEditor(view)).getStart() > 0)
                    PeakEditorView.getMenuAdapter(view).addItem(
                            new TimelineAction(3, time, null),
                            localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_move_tostart"));
            }
            else
                if (selectionStart == 1) {
                    // Move-to-end is offered only when the range end is before duration - 1.
                    if (PeakEditor.getStartRange(PeakEditorView.getEditor(view)).getEnd() < PeakEditor.getDuration(PeakEditorView.getEditor(view)) - 1)
                        PeakEditorView.getMenuAdapter(view).addItem(
                                new TimelineAction(4, time, null),
                                localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_move_toend"));
                }
        }
        if (selectionEnd >= 0) {
            if (selectionEnd == 0) {
                if (PeakEditor.getEndRange(PeakEditorView.getEditor(view)).getStart() > 0)
                    PeakEditorView.getMenuAdapter(view).addItem(
                            new TimelineAction(7, time, null),
                            localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_move_tostart"));
            }
            else
                if (selectionEnd == 1) {
                    if (PeakEditor.getEndRange(PeakEditorView.getEditor(view)).getEnd() < PeakEditor.getDuration(PeakEditorView.getEditor(view)) - 1)
                        PeakEditorView.getMenuAdapter(view).addItem(
                                new TimelineAction(8, time, null),
                                localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_move_toend"));
                }
        }
        // All edit items for the markers under the tap come before all remove items.
        if (labels != null && labels.size() > 0) {
            for (Marker label : labels)
                PeakEditorView.getMenuAdapter(view).addItem(new TimelineAction(10, time, label),
                        localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_edit_label") + " " + label.getLabel());

            for (Marker label : labels)
                PeakEditorView.getMenuAdapter(view).addItem(new TimelineAction(12, time, label),
                        localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_remove_label")
                                + " " + label.getLabel());
        }
        // The default items appear only when the tap hit no border and no marker.
        if ((selectionStart < 0)
                && (selectionEnd < 0)
                && ((labels == null) || (labels.size() == 0))) {//no range bound and no label under the tap
            PeakEditorView.getMenuAdapter(view).addItem(new TimelineAction(1, time, null),
                    localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_set_selection_start"));
            PeakEditorView.getMenuAdapter(view).addItem(new TimelineAction(2, time, null),
                    localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_set_selection_end"));
            PeakEditorView.getMenuAdapter(view).addItem(new TimelineAction(9, time, null),
                    localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_add_label"));
        }
        // Added whenever the editor has any markers, whatever the tap hit.
        if (PeakEditorView.getEditor(view) != null && PeakEditor.getMarkers(PeakEditorView.getEditor(view)) != null && PeakEditor.getMarkers(PeakEditorView.getEditor(view)).size() > 0)
            PeakEditorView.getMenuAdapter(view).addItem(new TimelineAction(11, time, null),
                localizer.getHeaderLabel(PeakEditorView.getEditor(view), "timeline_edit_labels"));

        // The menu is placed at the tap x, truncated to whole pixels.
        PeakEditorView.showMenu(view, (int) (ev.getX()));    
        return true;
    }
}
