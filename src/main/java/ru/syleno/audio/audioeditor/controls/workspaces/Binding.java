/*
 * Applies a trim dialog's settings to one file entry when run. It stops the dialog's playback,
 * then stores a trimmed range in the entry's edit state or clears that state, and finally updates
 * the entry's playlist row.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.ArrayList;

import app.audio.TimeRange;
import app.audio3.TrackInfo;
import app.obneza.ObneZaDialog;
import timecode.TimeCode;

final class Binding implements Runnable {
    final ConverterWorkspace workspace;
    final ObneZaDialog trimDialog;
    final FileEntry entry;
    final TrackInfo trackInfo;

    Binding(ConverterWorkspace converterWorkspace, ObneZaDialog dialog, FileEntry fileEntry, TrackInfo info) {
        this.workspace = converterWorkspace;
        this.trimDialog = dialog;
        this.entry = fileEntry;
        this.trackInfo = info;
    }

    @Override
    public void run() {
        ObneZaDialog trimDialog = this.trimDialog;
        trimDialog.stopPlayback();
        FileEntry entry = this.entry;
        WorkspaceState state = entry.editState;
        // With trimming on, the start and end times are converted to frames with the track's time
        // base. An existing state keeps its other contents and only its range is replaced, while a
        // missing state is created with an empty list.
        if (trimDialog.isTrimmingEnabled()) {
            TrackInfo info = this.trackInfo;
            TimeRange range = new TimeRange(TimeCode.toFrames(trimDialog.getStartTime(), info.timeBase), TimeCode.toFrames(trimDialog.getEndTime(), info.timeBase));
            if (state == null) {
                entry.editState = new WorkspaceState(new ArrayList(), range);
            } else {
                state.range = range;
            }
        } else {
            // Turning trimming off drops the whole edit state, including anything stored beside
            // the range.
            entry.editState = null;
        }
        ConverterWorkspace workspace = this.workspace;
        // The row index is the entry's position in the task manager's list; an entry not in that
        // list gives -1.
        ConverterWorkspace.updateRowState(workspace, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).indexOf(entry));
    }
}
