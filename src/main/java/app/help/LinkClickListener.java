/*
 * Handles clicks from the help screen's toolbar and buttons, choosing an action by mode. Modes 1
 * and 2 open a link with an ACTION_VIEW intent through the host context, while mode 0, mode 3 and
 * any other value only refresh. Every mode ends by asking the owner's workspace manager to refresh
 * the current workspace, unless something throws first.
 */
package app.help;

import app.audio.ConverterLoader;
import app.audio.WorkspaceManager;
import strings.StringDecoder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    public final int mode;
    final HelpScreen owner;

    public LinkClickListener(HelpScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int m = this.mode;
        HelpScreen screen = this.owner;
        switch (m) {
            case 0: {
                HelpScreen.getActivity(screen).refreshCurrentWorkspace();
                break;
            }
            case 1: {
                Intent intent;
                String url;
                // Mode 1 first tries a link chosen by converter availability. If no activity can
                // handle it, it retries with HelpScreen.buildUri type 1. A failure of that retry
                // propagates and skips the refresh.
                try {
                    intent = new Intent("android.intent.action.VIEW");
                    if (ConverterLoader.isAvailable()) {
                        url = StringDecoder.ds(new byte[]{});
                    } else {
                        url = StringDecoder.ds(new byte[]{});
                    }
                    intent.setData(Uri.parse(url));
                    WorkspaceManager.getHostContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(HelpScreen.buildUri(screen, 1));
                    WorkspaceManager.getHostContext().startActivity(intent);
                }
                HelpScreen.getActivity(screen).refreshCurrentWorkspace();
                break;
            }
            case 2: {
                // Unlike mode 1 there is no fallback here, so an ActivityNotFoundException leaves
                // the click uncaught and the refresh is not done.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(HelpScreen.buildUri(screen, 2));
                WorkspaceManager.getHostContext().startActivity(intent);

                HelpScreen.getActivity(screen).refreshCurrentWorkspace();
                break;
            }
            default: {
                HelpScreen.getActivity(screen).refreshCurrentWorkspace();
                break;
            }
        }
    }
}
