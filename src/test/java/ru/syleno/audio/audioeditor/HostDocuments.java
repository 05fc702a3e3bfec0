package ru.syleno.audio.audioeditor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * The host's part: the device's storage documents provider, which the system pickers answer from
 * (document, tree and children uris of DocumentsContract). Document ids are the files' absolute paths.
 * Files are writable and folders take new documents (createDocument), as on the device's storage.
 */
public class HostDocuments extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";
    /** While set, a new document waits for it to open (a test holds a conversion before its output this way). */
    static volatile java.util.concurrent.CountDownLatch hold;

    /** Registers the provider in the running host, as the device has it. */
    static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(HostDocuments.class).create(info);
    }

    /** The uri the picker gives for a path: a folder as a tree, a file as a document. */
    static Uri uriOf(String path) {
        File f = new File(path).getAbsoluteFile();
        return f.isDirectory() ? DocumentsContract.buildTreeDocumentUri(AUTHORITY, f.getPath())
                : DocumentsContract.buildDocumentUri(AUTHORITY, f.getPath());
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        boolean children = path.get(path.size() - 1).equals("children");
        File f = new File(path.get(path.size() - (children ? 2 : 1)));
        MatrixCursor c = new MatrixCursor(projection);
        File[] files = children ? f.listFiles() : f.exists() ? new File[]{f} : new File[0];
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File each : files) row(c, each);
        }
        return c;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    private static void row(MatrixCursor c, File f) {
        String type = f.isDirectory() ? Document.MIME_TYPE_DIR : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString()));
        MatrixCursor.RowBuilder r = c.newRow();
        r.add(Document.COLUMN_DOCUMENT_ID, f.getPath());
        r.add(Document.COLUMN_DISPLAY_NAME, f.getName());
        r.add(Document.COLUMN_MIME_TYPE, type != null ? type : "application/octet-stream");
        r.add(Document.COLUMN_SIZE, f.length());
        r.add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
        r.add(Document.COLUMN_FLAGS, f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
    }

    /** DocumentsContract.createDocument: a file or folder made in the parent folder. */
    @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        try {
            if (hold != null) hold.await();
        } catch (InterruptedException e) { return null; }
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        File f = new File(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            if (!(Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? f.mkdir() : f.createNewFile())) return null;
        } catch (java.io.IOException e) { return null; }
        android.os.Bundle result = new android.os.Bundle();
        result.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, f.getPath()));
        return result;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
