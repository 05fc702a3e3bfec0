package app.audio;

import android.app.Activity;

import ru.syleno.audio.audioeditor.R;

/**
 * Names the host's window after the app
 */
final class NameSetter {

    NameSetter(WorkspaceManager host) {
        ((Activity) WorkspaceManager.getHostContext()).setTitle(R.string.app_name);
    }
}
