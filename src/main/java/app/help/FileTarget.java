package app.help;

import android.net.Uri;

/**
 * A source file and the name its converted file gets in the destination folder.
 */
public final class FileTarget {
    private final Uri uri;
    private final String fileName;

    public FileTarget(Uri uri, String fileName) {
        this.uri = uri;
        this.fileName = fileName;
    }

    public Uri uri() {
        return uri;
    }

    public String fileName() {
        return fileName;
    }
}
