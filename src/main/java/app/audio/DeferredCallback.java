/*
 * Holds one of two deferred actions, chosen by kind, to be run later through run. Kind 0 shows an
 * error dialog through the WorkspaceManager with the exception's message. Kind 1 passes a
 * PresetDraft's name to a SelectionCallback. Each constructor fixes kind and fills owner, host and
 * data to match, and run casts data back according to kind.
 */
package app.audio;

import app.help.PresetDraft;
import app.help.SelectionCallback;

final class DeferredCallback implements Runnable {
    public final int kind;
    final Object owner;
    final WorkspaceManager host;
    final Object data;

    /**
     * Used by SoundPlayer.openAudioTrack when the platform rejects the track arguments.
     */
    public DeferredCallback(SoundPlayer player, WorkspaceManager manager, IllegalArgumentException error) {
        this.kind = 0;
        this.owner = player;
        this.host = manager;
        this.data = error;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object data = this.data;
        switch (kind) {
            case 0: {
                WorkspaceManager manager = this.host;
                IllegalArgumentException err = (IllegalArgumentException) data;
                manager.showDialog("Error", "Error: " + err.getMessage(), 3, 1, null, null);
                return;
            }
            default: {
                SelectionCallback callback = (SelectionCallback) data;
                // A null callback makes the kind 1 action do nothing.
                if (callback != null) {
                    callback.onSelected(((PresetDraft) this.owner).getName());
                }
            }
        }
    }

    public DeferredCallback(WorkspaceManager manager, SelectionCallback callback, PresetDraft draft) {
        this.kind = 1;
        this.host = manager;
        this.data = callback;
        this.owner = draft;
    }
}
