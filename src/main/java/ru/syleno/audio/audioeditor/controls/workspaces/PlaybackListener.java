/*
 * Passes waveform and pager events on to the editor workspace, and page events are dispatched on
 * an integer action. A data event copies a time range into the workspace range, and a playback
 * position event updates the info text. A page event moves the cursor (0), the range start (1 and
 * unknown codes) or the range end (2) by the page step times the zoom.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import app.audio.TimeRange;
import pager.listener.PageSelectionListener;
import timecode.TimeCode;
import app.waveform.DataListener;

final class PlaybackListener implements PageSelectionListener, app.waveform.PlaybackListener, DataListener {
    public final int action;
    final EditorWorkspace owner;

    public PlaybackListener(EditorWorkspace editorWorkspace, int i) {
        this.action = i;
        this.owner = editorWorkspace;
    }

    @Override // app.waveform.DataListener
    public final void onData(TimeRange timeRange) {
        // A null range leaves the workspace range as it was.
        if (timeRange != null) {
            EditorWorkspace.setRangeEnd(this.owner, timeRange.getEnd());
            EditorWorkspace.setRangeStart(this.owner, timeRange.getStart());
        }
    }

    @Override // app.waveform.PlaybackListener
    public final void onPlaybackPosition(long j) {
        EditorWorkspace editorWorkspace = this.owner;
        EditorWorkspace.getInfoText(editorWorkspace).setText("P: " + TimeCode.format(EditorWorkspace.getAudioData(editorWorkspace).getChannels(), j));
    }

    @Override // pager.listener.PageSelectionListener
    public final void onPageSelected(int i) {
        EditorWorkspace editorWorkspace = this.owner;
        switch (this.action) {
            case 0:
                // The page index is a signed step of i zoom units, and the result is clamped to
                // 0..length - 1. For example, cursor 1000, zoom 200 and i = -6 give -200, which is
                // clamped to 0. With length 5000 and i = 30, 7000 becomes 4999.
                long position = EditorWorkspace.getPeakEditor(editorWorkspace).getCursorPosition() + (EditorWorkspace.getPeakEditor(editorWorkspace).getZoom() * i);
                if (position < 0) {
                    position = 0;
                }
                if (position >= EditorWorkspace.getAudioData(editorWorkspace).getLength()) {
                    position = EditorWorkspace.getAudioData(editorWorkspace).getLength() - 1;
                }
                EditorWorkspace.getPeakEditor(editorWorkspace).setCursorPosition(position);
                return;
            case 1:
            default:
                EditorWorkspace.setRangeStart(editorWorkspace, (EditorWorkspace.getPeakEditor(editorWorkspace).getZoom() * i) + EditorWorkspace.getPeakEditor(editorWorkspace).getSelectionStart());
                return;
            case 2:
                EditorWorkspace.setRangeEnd(editorWorkspace, (EditorWorkspace.getPeakEditor(editorWorkspace).getZoom() * i) + EditorWorkspace.getPeakEditor(editorWorkspace).getSelectionEnd());
                return;
        }
    }
}
