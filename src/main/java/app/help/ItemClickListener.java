/*
 * Click handler bound to a MultifileExportWorkspace: mode 0 resets its encoder parameters, and any
 * other mode starts the export.
 */
package app.help;

import android.view.View;

import ru.syleno.audio.audioeditor.controls.workspaces.MultifileExportWorkspace;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final MultifileExportWorkspace item;

    public ItemClickListener(MultifileExportWorkspace workspace, int mode) {
        this.mode = mode;
        this.item = workspace;
    }

    @Override
    public final void onClick(View v) {
        MultifileExportWorkspace w = this.item;

        // Only 0 is tested, so every other value, negatives included, falls through to export.
        switch(this.mode) {
            case 0: MultifileExportWorkspace.resetEncoderParams(w); break;

            default: MultifileExportWorkspace.startExport(w); break;
        }
    }
}
