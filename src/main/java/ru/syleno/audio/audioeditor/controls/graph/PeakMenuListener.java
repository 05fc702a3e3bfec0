/*
 * Applies a choice from the popup timeline menu to the editor's start and end trim ranges or
 * marker set. onItemSelected looks up the TimelineAction behind the chosen item and switches on
 * its type minus one. It then edits or creates a range, re-applies the editor's scroll position,
 * and clears the menu selection and dismisses the popup even when no action was found.
 * onValueChanged instead treats the held view as a VisualMixer and passes the value to its header
 * scroll offset and to its position.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.Marker;
import app.audio.TimeRange;
import app.selector.SelectionListener;

import android.view.View;


import java.util.TreeSet;

final class PeakMenuListener implements SelectionListener {

    /**
     * Kept as a plain View and cast to the type each callback needs.
     */
    final View view;

    public PeakMenuListener(View view) {
        this.view = view;
    }

    public final void onValueChanged(int value) {
        VisualMixer curpe = (VisualMixer)this.view;
        VisualMixer.getHeader(curpe).setScrollOffset(value);
        curpe.setPosition(value);
    }

    @Override
    public final void onItemSelected(int item) {
        PeakEditorView curpe = (PeakEditorView)this.view;
        TimeRange r1 = PeakEditor.getStartRange(PeakEditorView.getEditor(curpe));
        TimeRange r2 = PeakEditor.getEndRange(PeakEditorView.getEditor(curpe));
        TimelineAction action = (TimelineAction) PeakEditorView.getMenuAdapter(curpe).getValue(item);
        if(action != null) {
            // Types 1 to 4 act on the start range and 5 to 8 on the end range, in the same order:
            // set start at the action position, set end there, move start to 0, move end to
            // duration minus 1.
            switch((action.type - 1)) {
                // When the range is absent, setting either edge creates a zero-length range at the
                // action position; position 4000 gives 4000 to 4000.
                case 0: if(r1 == null) {
                    PeakEditor.setStartRange(PeakEditorView.getEditor(curpe), new TimeRange(action.position, action.position));
                } else {
                    r1.setStart(action.position);
                } break;
                case 1:
                    if(r1 == null) {
                        PeakEditor.setStartRange(PeakEditorView.getEditor(curpe), new TimeRange(action.position, action.position));
                    } else {
                        r1.setEnd(action.position);
                    }
                    break;
                case 2:
                    // Moving an edge to 0 or to the end does nothing when the range is absent.
                    if(r1 != null) {
                        r1.setStart(0);
                    }
                    break;
                case 3:
                    if(r1 != null) {
                        r1.setEnd(PeakEditor.getDuration(PeakEditorView.getEditor(curpe)) - 1);
                    }
                    break;
                case 4:
                    if(r2 == null) {
                        PeakEditor.setEndRange(PeakEditorView.getEditor(curpe), new TimeRange(action.position, action.position));
                    } else {
                        r2.setStart(action.position);
                    }
                    break;
                case 5:
                    if(r2 == null) {
                        PeakEditor.setEndRange(PeakEditorView.getEditor(curpe), new TimeRange(action.position, action.position));
                    } else {
                        r2.setEnd(action.position);
                    }
                    break;
                case 6:
                    if(r2 != null) {
                        r2.setStart(0);
                    }
                    break;
                case 7:
                    if(r2 != null) {
                        r2.setEnd(PeakEditor.getDuration(PeakEditorView.getEditor(curpe)) - 1);
                    }
                    break;
                case 8:
                    if(PeakEditorView.getEditor(curpe).dataListener != null) {

                    }
                break;
                case 9:
                    if(PeakEditorView.getEditor(curpe).dataListener != null) {

                    }
                    break;
                case 10:
                    if(PeakEditorView.getEditor(curpe).dataListener != null) {

                    }
                    break;
                case 11:
                    // Type 12 removes the entry matching the action's label from the marker set,
                    // skipping a null or empty set.
                    TreeSet<Marker> markers = PeakEditor.getMarkers(PeakEditorView.getEditor(curpe));
                    if (markers != null) {
                        if (markers.size() > 0) {
                            markers.remove(action.label);
                        }
                    }
                    break;
            }
            PeakEditorView.getEditor(curpe).setScrollPosition(PeakEditorView.getEditor(curpe).getScrollPosition());
        }
        // Runs whether or not an action was found, so the popup never stays open after a choice.
        PeakEditorView.getMenuAdapter(curpe).select(-1); PeakEditorView.getPopup(curpe).dismiss();
    }
}
