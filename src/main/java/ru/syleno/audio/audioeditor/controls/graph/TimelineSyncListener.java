/*
 * Keeps the graph views of one editor in step: a zoom, seek or scroll change reported by the
 * origin view is pushed to every other channel view with notification turned off, so nothing
 * echoes back. Seek and scroll values are also stored in the editor.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.waveform.BarGraphView;
import app.waveform.FrameListener;
import app.waveform.SeekListener;
import app.waveform.TickListener;

/**
 * Listener for timeline views synchronization
 */
final class TimelineSyncListener implements SeekListener, TickListener, FrameListener 
{
    final PeakEditor editor;
    final BarGraphView origin;
    public TimelineSyncListener(PeakEditor editor, BarGraphView origin)
    {
        this.editor = editor;
        this.origin = origin;
    }
    @Override
    public final void onFrame(long l)
    {
        // Zoom goes only to the views; the editor is not told here.
        for (GraphView ch : PeakEditor.getChannels(this.editor))
            if (ch != origin)
                ch.setZoom(l, false);
    }

    @Override
    public final void onSeek(long l)
    {
        for (GraphView ch : PeakEditor.getChannels(this.editor))
            if (ch != origin)
               ch.setCursorPosition(l, false);
        this.editor.setCursorPosition(l);
    }

    @Override
    public final void onTick(long l)
    {
        for (GraphView ch : PeakEditor.getChannels(this.editor))
            if (ch != origin)
                ch.setPosition(l, false);
        this.editor.setScrollPosition(l);
    }

}
