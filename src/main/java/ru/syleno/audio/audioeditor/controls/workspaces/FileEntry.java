/*
 * Mutable record for one file to be converted. It holds the source and destination URIs and names,
 * the format, a status, the task and encoder objects, any failure, saved edit state and tag data;
 * every field is public and set by other code. The constructor fills in only the source URI, the
 * index and the format name, and tries to read a display name.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.Map;

import app.audio.WorkspaceManager;
import app.audio.settings.AudioEncoder;
import app.audio.settings.EncodingTask;
import app.audio3.CorrectionKind;
import app.audio3.TrackInfo;
import processing.Converter;
import app.audio3.TranscodeTask;

public final class FileEntry {
    public String fileName;
    public Uri sourceUri;
    public Map sourceMetadata;
    public Uri destinationUri;
    public String destinationFileName;
    public Map encoderParams;
    public int index;
    public String formatName;
    public int status;
    public TranscodeTask formatInfo;
    public Converter taskState;
    public AudioEncoder encoder;
    public EncodingTask encodingTask;
    public Exception failure;
    public WorkspaceState editState;
    public AnalysisTask result;
    public TrackInfo trackInfo;
    public String mimeType;
    public String path;
    public app.galdalio.TrackInfo tagData;
    public Map<CorrectionKind, Uri> correctionFiles;

    public FileEntry(Uri uri, int index, String formatName) {
        this.sourceUri = uri;
        this.sourceMetadata=null;
        // fileName is read from the document only when the URI resolves to an existing file;
        // otherwise it stays null.
        DocumentFile file = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), uri);
        if (file != null && file.isFile()) {
            this.fileName = file.getName();
        }

        this.formatName = formatName;
        this.index = index;
    }

}
