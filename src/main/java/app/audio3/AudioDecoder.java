package app.audio3;

import app.audio.WorkspaceManager;

import app.audio2.AudioBuffer;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.util.Map;

/**
 * The decoder API every decoder of this package implements. A decoder is probed for the stream
 * info (probePath/probeUri), opened at a frame position (openPath/openUri), read buffer by buffer
 * while getState() is 2, and closed. State numbers: 1 idle, 2 open, 3 end of data, 4 error.
 * The decoder for a file is picked by its extension.
 */
public abstract class AudioDecoder {

    public abstract TrackInfo getTrackInfo();

    public abstract TrackInfo probePath(int streamIndex, String path);

    public abstract TrackInfo probeUri(Uri uri, int streamIndex);

    public abstract long openPath(int streamIndex, long framePosition, String path) throws IOException;

    public abstract long openUri(Uri uri, int streamIndex, long framePosition, Map properties);

    public abstract AudioBuffer readBuffer() throws IOException;

    public abstract long seek(long framePosition);

    public abstract void close() throws IOException;

    public abstract long getPosition();

    public abstract int getState();

    /**
     * The extensions that forExtension gives a decoder for.
     */
    public static final String[] EXTENSIONS = {"wav", "aif", "aiff", "opus", "amr", "mp3", "m4a", "aac", "mp4", "m4v",
            "mov", "webm", "ogg", "flac", "3gp", "3g2", "aifc", "ac3", "wma", "m2ts", "ts", "mpg", "mpeg", "mpc", "wv",
            "wvc", "mkv", "avi"};

    /**
     * A new decoder for the extension, or null when no decoder reads it.
     */
    public static AudioDecoder forExtension(String extension) {
        if (extension == null) return null;
        switch (extension.toLowerCase()) {
            case "wav":
                return new WavDecoder();
            case "aif":
            case "aiff":
                return new AiffDecoder();
            case "opus":
                return new OpusDecoder();
            case "amr":
                return new MediaCodecDecoder();
            case "mp3": case "m4a": case "aac": case "mp4": case "m4v": case "mov": case "webm":
            case "ogg": case "flac": case "3gp": case "3g2": case "aifc": case "ac3": case "wma":
            case "m2ts": case "ts": case "mpg": case "mpeg": case "mpc": case "wv": case "wvc":
            case "mkv": case "avi":
                return new FfmpegAudioDecoder();
            default:
                return null;
        }
    }

    public static AudioDecoder fromPath(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        return dot < 0 ? null : forExtension(path.substring(dot + 1));
    }

    /**
     * By the document's display name, or by the uri's path when the document has no name.
     */
    public static AudioDecoder fromUri(Uri uri) {
        String name = null;
        DocumentFile file = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), uri);
        if (file != null) name = file.getName();
        if (name == null) name = uri.getLastPathSegment();
        return fromPath(name);
    }

    /**
     * The stream info of the uri's track, or null when no decoder reads it.
     */
    public static TrackInfo readInfo(Uri uri, int streamIndex) {
        AudioDecoder decoder = fromUri(uri);
        return decoder == null ? null : decoder.probeUri(uri, streamIndex);
    }
}
