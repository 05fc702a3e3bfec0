/*
 * Holds one timeline menu entry: a numeric action type, the cursor time at creation and an
 * optional marker.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.Marker;

/**
 * Timeline menu action with its parameters
 */
final class TimelineAction
{
    public int type;
    public Marker label;
    public long position;

    public TimelineAction(int type, long currTime, Marker label)
    {
        this.type = type;
        this.label = label;
        this.position = currTime;
    }

}
