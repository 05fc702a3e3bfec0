/*
 * On click asks the WorkspaceManager to show a dialog whose two texts are decoded strings, passing
 * 1 and 1 and no actions.
 */
package app.audio;

import android.view.View;

import strings.StringDecoder;

final class ReportClickListener implements View.OnClickListener {
    final WorkspaceManager context;

    ReportClickListener(WorkspaceManager context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        context.showDialog(StringDecoder.ds(new byte[]{}),
                StringDecoder.ds(new byte[]{}), 1, 1,
                null, null);
    }
}
