/*
 * Serves as one callback object for several unrelated screens, with label and the owner's type
 * selecting the path. onSelected stores a newly named preset unless the name is taken. The
 * progress hooks mirror ActionCallback on the converter screen, and onPlayStateChanged starts or
 * stops playback of one track. onUrisPicked exports settings, imports a settings JSON file or
 * loads a cover image, depending on the label. The owner is held as Object and cast in each
 * method, so a call with the wrong owner type throws ClassCastException.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.ConfigurableModule;
import app.audio.ConverterLoader;
import app.audio.EditorView;
import app.audio.UriCallback;
import app.audio.WorkspaceManager;
import app.obneza.PlayPanel;
import app.help.ResetCallback;
import app.help.SelectionCallback;
import app.selector.ItemSink;
import app.selector.ChipGroup;
import processing.ProgressListener;
import plugin.EditorPlugin;
import ui.controls.ControlListener;
import ui.controls.PlayState;
import ru.syleno.audio.audioeditor.R;

/**
 * The owner's type depends on the method called: ClickHandler (preset save), ActionCallback,
 * LocaleSettingsWorkspace, TrackEditorTask, SettingsClickHandler for labels 6 and 7, and
 * WorkspaceClickListener2 for other labels.
 */
final class DetailActionTask implements ControlListener, ProgressListener, ResetCallback, SelectionCallback, ItemSink, UriCallback {
    /** Selects which action this callback performs. */
    public final int label;
    /**
     * Its type is fixed by whoever builds this task and must match the method that is later called
     * on it.
     */
    final Object owner;

    public DetailActionTask(int label, Object obj) {
        this.label = label;
        this.owner = obj;
    }

    @Override
    public void onSelected(String text) {
        // The handler's target is the preset screen whose model, storage and chip list are used
        // below.
        ClickHandler listener = (ClickHandler) this.owner;
        PresetWorkspace presets = (PresetWorkspace) listener.target;
        Set names = PresetWorkspace.getActivity(presets).getStorage().getPresetNames((ConfigurableModule) PresetWorkspace.getPresetModel(presets));
        // A name already in the stored preset set only shows a message, with the name placed
        // between two localized strings, and nothing is stored; a null set counts as no clash.
        if (names != null && names.contains(text)) {
            PresetWorkspace.getActivity(presets)
                    .showDialog("New preset",
                    PresetWorkspace.getResources(presets).localize(presets, PresetWorkspace.keyCaption()) + " " + text + " " + PresetWorkspace.getResources(presets).localize(presets, PresetWorkspace.keyHintValue()),
                    3, 1, null, null);
        } else {
            // The preset is stored and its chip added before setDisplayText runs, so the new chip
            // can be found by its text.
            PresetWorkspace.getActivity(presets).getStorage().putPreset((ConfigurableModule) PresetWorkspace.getPresetModel(presets), text, PresetWorkspace.getPresetModel(presets).getDefaultParams2());
            // The chip is given the model's current default parameters, the same values just
            // stored.
            PresetWorkspace.getPresetList(presets).getAdapter().addItem(PresetWorkspace.getPresetModel(presets).getDefaultParams2(), text);
            PresetWorkspace.getPresetList(presets).setDisplayText(text);
            PresetWorkspace.getSaveButton(presets).setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        ActionCallback callback = (ActionCallback) this.owner;
        // Unlike ActionCallback.onStart, this sets the button visible directly instead of
        // animating it, and does so only if the button is already set to be visible.
        if (callback.workspace.isActionButtonVisible()) {
            callback.workspace.setActionButtonVisible(true);
        }
    }

    @Override
    public void onProgress(int row) {
        ActionCallback callback = (ActionCallback) this.owner;
        ConverterWorkspace.refreshRows(callback.workspace);
        ConverterWorkspace.getPlaylist(callback.workspace).notifyChanged(row);
    }

    @Override
    public void put2(Object control, String value) {
        // Any change to a settings control, whatever its value, only marks the settings screen;
        // SettingsClickHandler checks isRefreshing later to offer a restart.
        LocaleSettingsWorkspace.markRefreshing((LocaleSettingsWorkspace) this.owner);
    }

    @Override
    public void onPlayStateChanged(PlayState decoderState) {
        // Ordinal 0 selects the task's track, loads its URI and metadata into the play panel and
        // starts it; ordinal 1 stops playback; every other state is ignored.
        int ordinal = decoderState.ordinal();
        Object owner = this.owner;
        if (ordinal != 0) {
            if (ordinal == 1) {
                ConverterWorkspace.getPlayPanel(((TrackEditorTask) owner).owner).stopPlayback();
            }
        } else {
            TrackEditorTask task = (TrackEditorTask) owner;
            ConverterWorkspace workspace = task.owner;
            // The selected index is the track's position in the task list, which is the index
            // ActionCallback.onPlay uses to press a row's play button.
            ConverterWorkspace.setSelectedIndex(workspace, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).indexOf(task.track));
            PlayPanel panel = ConverterWorkspace.getPlayPanel(task.owner);
            FileEntry track = task.track;
            panel.setSource(track.sourceUri, track.sourceMetadata);
            ConverterWorkspace.getPlayPanel(task.owner).startPlayback();
        }
    }

    @Override
    public void onUrisPicked(Uri[] uris) {
        Object owner = this.owner;
        switch (this.label) {
            case 6:
                // Label 6 comes from the export button: only the first URI is used, and the host's
                // storage writes the settings there.
                LocaleSettingsWorkspace.getHost(((SettingsClickHandler) owner).settings).getStorage().save(uris[0]);
                return;
            case 7:
                FileChannel channel = null;
                try {
                    // Label 7 reads the chosen file through a read-only descriptor.
                    ParcelFileDescriptor descriptor = WorkspaceManager.getResolver().openFileDescriptor(uris[0], "r");
                    channel = new ParcelFileDescriptor.AutoCloseInputStream(descriptor).getChannel();
                    // Read the whole settings file into memory.
                    ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
                    // Reads repeat until the position reaches channel.size(), because a single
                    // read may fill only part of the buffer.
                    while (buffer.position() < channel.size()) {
                        channel.read(buffer);
                    }
                    ((Buffer) buffer).flip();
                    // The whole backing array is decoded with the platform default charset; its
                    // capacity equals the file size, so it holds exactly the file's bytes.
                    String contentString = new String(buffer.array(), Charset.defaultCharset());
                    JSONObject props = new JSONObject(contentString);
                    // The file must hold an "app" string and a "version" integer. A missing key or
                    // malformed JSON throws JSONException, which is handled below.
                    String appName = props.getString("app");
                    int version = props.getInt("version");
                    LocaleSettingsWorkspace settings = ((SettingsClickHandler) owner).settings;
                    // The file is accepted only when its app field starts with this app's name
                    // resource; otherwise the channel is closed and an error dialog is shown.
                    if (appName.startsWith(WorkspaceManager.getHostContext().getString(R.string.app_name))) {
                        // The channel goes into the import action, which runs either at once or
                        // after the confirmation dialog. Closing the channel closes the descriptor.
                        FileChannel importChannel = channel;
                        DeferredAction importAction = new DeferredAction(7, this, channel);
                        // Files with a version above 26 are only applied after confirmation.
                        if (version > 26) {
                            LocaleSettingsWorkspace.getHost(settings)
                                    .showDialog(LocaleSettingsWorkspace.getLocaleStrings(settings).localize(settings, LocaleSettingsWorkspace.getCancelLabelKey()),
                                    LocaleSettingsWorkspace.getLocaleStrings(settings).localize(settings, LocaleSettingsWorkspace.getLocaleHintKey()), 4, 2, new DeferredAction(8, this, importAction),
                                    () -> {
                                        // The dialog's second runnable only closes the channel and
                                        // ignores close errors; the first runnable is
                                        // DeferredAction 8, which wraps the import.
                                        try {
                                            importChannel.close();
                                        } catch (IOException ignored) {
                                        }
                                    });
                        } else {
                            // Versions up to 26 run the import at once, on this thread.
                            importAction.run();
                        }
                    } else {
                        channel.close();
                        LocaleSettingsWorkspace.getHost(settings)
                                .showDialog(LocaleSettingsWorkspace.getLocaleStrings(settings).localize(settings, LocaleSettingsWorkspace.getApplyLabelKey()),
                                LocaleSettingsWorkspace.getLocaleStrings(settings).localize(settings, LocaleSettingsWorkspace.getLocaleTitleKey()), 3, 1, null, null);
                    }
                    return;
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened, or a read failure, is rethrown as an unchecked
                    // RuntimeException.
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    // JSON parsing only fails after the channel has been opened, so the channel is
                    // closed here before the exception is rethrown.
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                    }
                    throw new RuntimeException(e);
                }
            default:
                try {
                    // Any other label loads the first URI as a bitmap into the tag editor's cover
                    // image and then records that URI as the cover.
                    InputStream inputStream = WorkspaceManager.getResolver().openInputStream(uris[0]);
                    // decodeStream returns null for data it cannot decode, and setImageBitmap then
                    // shows no image; the URI is stored in either case.
                    TagEditor2.getCoverImage(((WorkspaceClickListener2) owner).panel).setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                    TagEditor2.setCoverUri(((WorkspaceClickListener2) owner).panel, uris[0]);
                    return;
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
        }
    }

    @Override
    public void onError(Exception exception) {
        ActionCallback callback = (ActionCallback) this.owner;
        // Same button rule as onStart.
        if (callback.workspace.isActionButtonVisible()) {
            callback.workspace.setActionButtonVisible(true);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onComplete() {
        // Same sequence as ActionCallback.onComplete, except that the action button is made
        // visible directly instead of being animated.
        ActionCallback callback = (ActionCallback) this.owner;
        ConverterWorkspace.getProgressView(callback.workspace).hide();
        ConverterWorkspace workspace = callback.workspace;
        ConverterWorkspace.attachPlayPanel(workspace, ConverterWorkspace.getPlayPanel(workspace));
        ConverterWorkspace.getNavigator(callback.workspace).setToolbarView(ConverterWorkspace.getPlayPanel(callback.workspace));
        ConverterWorkspace.refreshRows(callback.workspace);
        ConverterWorkspace.getPlaylist(callback.workspace).setEnabled(false);
        if (callback.workspace.isActionButtonVisible()) {
            callback.workspace.setActionButtonVisible(true);
        }
        if (ConverterLoader.findFormatIndex() >= 2) {
            EditorView toolbar = ConverterWorkspace.getNavigator(callback.workspace).getEditor();
            if (toolbar != null) {
                ((EditorPlugin) toolbar).update();
            }
        }
    }
}
