/*
 * Receives a chosen URI for the multi-file export screen and refreshes that screen's outputs; the
 * URI itself is ignored.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.net.Uri;

public final class UriConsumer {
    final MultifileExportWorkspace workspace;

    UriConsumer(MultifileExportWorkspace workspace) {
        this.workspace = workspace;
    }

    public void accept(Uri uri) {
        MultifileExportWorkspace.refreshOutputs(this.workspace);
    }
}
