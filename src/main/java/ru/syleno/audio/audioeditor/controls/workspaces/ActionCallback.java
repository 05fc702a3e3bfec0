/*
 * Routes the converter screen's callbacks back to one ConverterWorkspace, with the action code
 * given at construction choosing the behaviour. execute opens the file or folder picker, or pushes
 * a settings or about screen. onUrisPicked hands picked files, or a picked folder that exists, to
 * the workspace's processUris as a DeferredAction. The progress hooks keep the playlist rows and
 * the action button in step with a running job, and onComplete replaces the progress view with the
 * play panel. Every method reaches the workspace's parts through its static accessors instead of
 * holding them itself.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.audio.ConverterLoader;
import app.audio.EditorView;
import app.audio.UriCallback;
import app.audio.WorkspaceManager;
import app.obneza.PlaybackCallback;
import app.help.ExportController;
import app.ui.Callbacks;
import app.ui.PlaylistItemView;
import processing.ProgressListener;
import editor.ui.EntryAction;
import plugin.EditorPlugin;

/**
 * Implements six callback interfaces, so one instance per action code can be handed to pickers,
 * menus, progress reporting and playback alike.
 */
final class ActionCallback implements Callbacks, UriCallback, EntryAction, ProgressListener, ExportController, PlaybackCallback {
    /** Selects which of the callback actions this instance performs. */
    public final int action;
    /**
     * The converter screen whose pickers, playlist, navigator and action button every callback
     * acts on.
     */
    final ConverterWorkspace workspace;

    public ActionCallback(ConverterWorkspace workspace, int action) {
        this.action = action;
        this.workspace = workspace;
    }

    @Override
    public void execute() {
        ConverterWorkspace owner = this.workspace;
        // Codes 3 and 4 open the pickers and 5 the settings screen; any other code, including the
        // codes used for the URI callback, falls through to the about screen.
        switch (this.action) {
            case 3:
                ConverterWorkspace.openFilePicker(owner);
                return;
            case 4:
                ConverterWorkspace.openFolderPicker(owner);
                return;
            case 5: {
                // The settings screen is given the workspace as well as the navigator, while the
                // about screen below only gets the navigator.
                LocaleSettingsWorkspace dialog = new LocaleSettingsWorkspace(ConverterWorkspace.getNavigator(owner), owner);
                ConverterWorkspace.getNavigator(owner).showWorkspace(dialog);
                return;
            }
            default: {
                AboutScreen dialog2 = new AboutScreen(ConverterWorkspace.getNavigator(owner));
                ConverterWorkspace.getNavigator(owner).showWorkspace(dialog2);
                return;
            }
        }
    }

    @Override
    public void onStart() {
        ConverterWorkspace owner = this.workspace;
        // The button is animated only when it is set to be shown, so a start never reveals a
        // button the user has hidden.
        if (owner.isActionButtonVisible()) {
            ConverterWorkspace.animateFab(owner, true);
        }
    }

    @Override
    public void onProgress(int row) {
        ConverterWorkspace owner = this.workspace;
        // All rows are refreshed before the one reported row is notified as changed.
        ConverterWorkspace.refreshRows(owner);
        ConverterWorkspace.getPlaylist(owner).notifyChanged(row);
    }

    @Override
    public void onPlay() {
        // Only the row at the selected index gets a pressed play button and every other row is
        // released. For example, with selected index 2 in a five-row list, row 2 is pressed and
        // rows 0, 1, 3 and 4 are released. Null rows are skipped, and the size is read again on
        // each pass.
        for (int i = 0; i < ConverterWorkspace.getPlaylist(this.workspace).size(); i++) {
            PlaylistItemView row = ConverterWorkspace.getPlaylist(this.workspace).getItem(i);
            if (row != null) {
                if (i == ConverterWorkspace.getSelectedIndex(this.workspace)) {
                    row.pressPlayButton();
                } else {
                    row.releasePlayButton();
                }
            }
        }
    }

    @Override
    public void onCancel() {
        ConverterWorkspace owner = this.workspace;
        // Cancelling re-enables the action bar buttons and always animates the action button with
        // false, whatever its visibility setting.
        ConverterWorkspace.getActionBar(owner).enableButtons();
        ConverterWorkspace.animateFab(owner, false);
    }

    @Override
    public void onUrisPicked(Uri[] uris) {
        ConverterWorkspace owner = this.workspace;
        // Code 1 passes every picked URI on as files; any other code treats only the first URI as
        // a folder tree.
        switch (this.action) {
            case 1:
                ConverterWorkspace.processUris(owner, new DeferredAction(1, this, uris));
                return;
            default:
                // An empty array or a null first entry is ignored and nothing is processed.
                if (uris.length > 0 && uris[0] != null) {
                    DocumentFile docFile = DocumentFile.fromTreeUri(WorkspaceManager.getHostContext(), uris[0]);
                    // The folder is processed only if the tree URI resolves to an existing
                    // directory; otherwise the pick is dropped without any message.
                    if (docFile.isDirectory() && docFile.exists()) {
                        ConverterWorkspace.processUris(owner, new DeferredAction(2, this, uris));
                    }
                }
                return;
        }
    }

    @Override
    public void onError(Exception e) {
        ConverterWorkspace owner = this.workspace;
        // After an error the button comes back under the same visibility rule as in onStart.
        if (owner.isActionButtonVisible()) {
            ConverterWorkspace.animateFab(owner, true);
        }
    }

    @Override
    public void onStop() {
        ConverterWorkspace.getPlaylist(this.workspace).clearSelection();
    }

    @Override
    public void onConfirm() {
        ConverterWorkspace owner = this.workspace;
        // The action button returns only if the playlist has entries.
        if (!ConverterWorkspace.getPlaylist(owner).isEmpty()) {
            ConverterWorkspace.animateFab(owner, true);
        }
    }

    @Override
    public void onComplete() {
        ConverterWorkspace owner = this.workspace;
        // The progress view is hidden, and the play panel is attached and set as the toolbar view,
        // before the rows are refreshed and the playlist is disabled.
        ConverterWorkspace.getProgressView(owner).hide();
        ConverterWorkspace.attachPlayPanel(owner, ConverterWorkspace.getPlayPanel(owner));
        ConverterWorkspace.getNavigator(owner).setToolbarView(ConverterWorkspace.getPlayPanel(owner));
        ConverterWorkspace.refreshRows(owner);
        ConverterWorkspace.getPlaylist(owner).setEnabled(false);
        if (owner.isActionButtonVisible()) {
            ConverterWorkspace.animateFab(owner, true);
        }
        // The editor toolbar is updated only when findFormatIndex returns 2 or more and the
        // navigator currently has an editor.
        if (ConverterLoader.findFormatIndex() >= 2) {
            EditorView toolbar = ConverterWorkspace.getNavigator(owner).getEditor();
            if (toolbar != null) {
                ((EditorPlugin) toolbar).update();
            }
        }
    }
}
