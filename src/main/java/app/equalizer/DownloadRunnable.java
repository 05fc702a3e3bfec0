package app.equalizer;

import app.audio.HistoryManager;

import java.io.IOException;

/**
 * kind 0 runs the owner screen's processing. Any other kind rolls back the most recent history
 * entry.
 */
final class DownloadRunnable implements Runnable {

    public final int kind;
    final DownloadClickListener owner;

    public DownloadRunnable(DownloadClickListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                HistoryManager history = EqualizerScreen.getHost(owner.owner).getPresetManager().getHistory();
                // Does nothing when there is nothing to undo.
                if (history.canUndo()) {
                    try {
                        history.undo();
                        // Clearing the redo entries stops the undone step from being redone.
                        // Flushing the writer persists the track after the rollback, even when
                        // the undo throws an IOException, which is printed.
                        history.flushRedoEntries();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        EqualizerScreen.getHost(owner.owner).getPresetManager().getAudioSession().getWriter().flush();
                    }
                }
                break;
            case 0:
                owner.owner.processWithSettings();
                break;
        }
        return;
    }
}
