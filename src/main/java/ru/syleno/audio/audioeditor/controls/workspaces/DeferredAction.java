/*
 * Runs one of several deferred jobs, chosen by an action number. The owner and payload have types
 * that depend on that number and are cast only inside run, so a mismatched combination fails with
 * ClassCastException when run, not when constructed. Most actions forward a single call to a
 * collaborator. Action 7 copies a configuration from a payload FileChannel into config.json in the
 * files directory. It then reloads storage, refreshes the settings views, and may run a restart.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.WaveformBuilder;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.obneza.ObneZaDialog;
import strings.StringDecoder;

public final class DeferredAction implements Runnable {
    final Object owner;
    final Object payload;
    public final int action;


    @Override
    public void run() {
        Uri[] t;
        switch (this.action) {
            case 0:
                ((FilenamePatternEditor) this.payload).setPatterns(FilenamePatternEditor.getPatternList((FilenamePatternEditor) this.payload).getTemplates());
                MultifileExportWorkspace.getSettings((MultifileExportWorkspace) this.owner).setParamList((MultifileExportWorkspace) this.owner, "filename_patterns", new java.util.ArrayList(FilenamePatternEditor.getPatternList((FilenamePatternEditor) this.payload).getTemplates()));
                return;
            case 1:
                t = (Uri[]) this.payload;
                // The payload is an array of picked Uris, and all of them go to the owner
                // workspace's convert task.
                ConverterWorkspace.getConvertTask(((ActionCallback) this.owner).workspace).processUris(t);
                return;
            case 2:
                t = (Uri[]) this.payload;
                // Only the first Uri is used, so the array must be non-empty or an
                // ArrayIndexOutOfBoundsException is thrown.
                ConverterWorkspace.getConvertTask(((ActionCallback) this.owner).workspace).processMatchingUri(t[0]);
                return;
            case 3:
                ((ObneZaDialog) this.payload).stopPlayback();
                return;
            case 4:
                ((WaveformBuilder) this.payload).buildPeaks();
                return;
            case 5:
                ((WorkspaceManager) this.payload).showImageChooser((ConverterWorkspace) this.owner, Arrays.asList(new String[]{ConverterWorkspace.getMimeType()}));
                return;
            case 6:
                ((EffectWorker) this.payload).setParams(((EffectWorker) this.payload).getDefaultParams2());
                return;
            case 7:
                // Step order matters here. The old config.json is deleted, the source channel is
                // rewound to 0 and copied in full into a newly opened file, and both channels are
                // closed. Only then is storage reloaded, views refreshed and the selection synced,
                // so these read the new file. Each IOException is rethrown unchecked.
                try {
                    String str = WorkspaceManager.getFilesDirPath() + "/config.json";
                    File file = new File(str);
                    file.delete();
                    ((FileChannel) this.payload).position(0L);
                } catch (IOException e) {
                    throw new RuntimeException(e);

                }
                FileChannel fileChannel = null;
                try {
                    fileChannel = new FileOutputStream(WorkspaceManager.getFilesDirPath() + "/config.json").getChannel();
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
                try {
                    ((FileChannel) this.payload).transferTo(0L, ((FileChannel) this.payload).size(), fileChannel);
                    fileChannel.close();
                    ((FileChannel) this.payload).close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The settings workspace is reached through the chain DetailActionTask owner, then
                // SettingsClickHandler, then settings.
                LocaleSettingsWorkspace.getHost(((SettingsClickHandler) ((DetailActionTask) this.owner).owner).settings).getStorage().reload();
                LocaleSettingsWorkspace.getHost(((SettingsClickHandler) ((DetailActionTask) this.owner).owner).settings).refreshViews();
                LocaleSettingsWorkspace.syncSelection(((SettingsClickHandler) ((DetailActionTask) this.owner).owner).settings);
                try {
                    DataOutputStream out = new DataOutputStream(System.out);
                    out.close();
                } catch (Exception ignored) {}
                try {
                    // The stored config file is read whole into a byte array sized from its
                    // length, then parsed as JSON. When one field read with optString equals a
                    // fixed string, a RestartTask with action 0 runs synchronously on the current
                    // thread.
                    RandomAccessFile configuration = new RandomAccessFile(LocaleSettingsWorkspace.getHost(((SettingsClickHandler) ((DetailActionTask) this.owner).owner).settings).getStorage().getConfigPath(), StringDecoder.ds(new byte[]{}));
                    byte[] bytes = new byte[(int)configuration.length()];
                    configuration.readFully(bytes);
                    configuration.close();
                    if (new JSONObject(new String(bytes, StringDecoder.ds(new byte[]{}))).optString(StringDecoder.ds(new byte[]{})).equals(StringDecoder.ds(new byte[]{}))) {
                        new RestartTask((SettingsClickHandler) ((DetailActionTask) this.owner).owner, 0).run();
                    }
                } catch (JSONException exception) {
                    throw new RuntimeException(exception);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return;
            default:
                (((Runnable) this.payload)).run();
        }
    }

    public DeferredAction(int i, Object obj, Object obj2) {
        this.action = i;
        this.owner = obj;
        this.payload = obj2;
    }


    /**
     * This convenience constructor fixes the action at 0, the filename-pattern save.
     */
    public DeferredAction(FilenamePatternEditor param, MultifileExportWorkspace param2) {
        this.action = 0;
        this.payload = param;
        this.owner = param2;
    }
}
