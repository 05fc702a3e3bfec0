/*
 * Forwards two callbacks to static handlers, and the types of first and second depend on which one
 * fires: a selection goes to FilenamePatternPanel with a DetailList, and put2 goes to ConvertTask
 * with a MultifileExportWorkspace.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import app.selector.SelectionListener;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;
import app.selector.ItemSink;

public final class ForwardingCallback implements ItemSink, SelectionListener {
    public final Object first;
    public final Object second;

    public ForwardingCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onItemSelected(int index) {
        FilenamePatternPanel.onTemplateSelected((FilenamePatternPanel) this.first, (DetailList) this.second, index);
    }

    @Override
    public final void put2(Object obj, String str) {
        ConvertTask.onEncoderSelected((MultifileExportWorkspace) this.first, (ConvertTask) this.second, obj);
    }
}
