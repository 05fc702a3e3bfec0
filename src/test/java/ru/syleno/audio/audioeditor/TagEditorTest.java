package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import app.audio.WorkspaceManager;
import app.galdalio.AudioTagAccess;
import java.io.File;
import java.io.FileOutputStream;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyEditText;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;
import ru.syleno.audio.audioeditor.controls.workspaces.TagEditor2;
import ru.syleno.wrappers.FLACWrapper;

/** J10: tags set in the tag editor are kept on the row and written into the converted file. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    @Test
    public void checkedTagsAndCoverReachTheConvertedFile() throws Exception {
        WorkspaceManager.setMainWorkspace(null);
        Activity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        ConverterWorkspace main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        // The row as ConverterWorkspace.addFile keeps it once the file passes its extension check (the list of
        // extensions in ParamStore is blank in this tree, so the add-files picker refuses every file).
        FileEntry entry = ConverterWorkspace.getTaskManager(main).addTask(Uri.fromFile(new File("/tmp/a.wav")), 0, "a.wav");
        ConverterWorkspace.showTagEditor(main, entry);
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof TagEditor2);
        assertTrue(activity.findViewById(R.id.artistEditText).isShown());

        check(activity, R.id.selectAllTagsCheckBox);
        check(activity, R.id.artistCheckBox);
        check(activity, R.id.titleCheckBox);
        check(activity, R.id.coverCheckBox);
        ((MyEditText) activity.findViewById(R.id.artistEditText)).setText("Tester");
        ((MyEditText) activity.findViewById(R.id.titleEditText)).setText("Tone");
        ((MyEditText) activity.findViewById(R.id.albumEditText)).setText("Unchecked");
        ((MyEditText) activity.findViewById(R.id.totalTracksEditText)).setText("12");
        File png = new File(activity.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.coverImageView).performClick();
        pickDocument(activity, png);
        toolbarButton(activity, 2).performClick();
        AppStart.idle();
        assertTrue(WorkspaceManager.getCurrentScreen() == main);
        assertEquals("Tester", entry.tagData.get(app.galdalio.MetadataKey.ARTIST));

        // A FLAC output, and its tags written as TranscodeTask writes them: by the writer DivUtils.forPath picks for
        // the FLAC container (forPath probes with the FFmpeg decoder, which has no native shim yet).
        File flac = new File(activity.getFilesDir(), "a.flac");
        FLACWrapper encoder = new FLACWrapper(flac.getPath(), 8000, 1, 16, 5);
        int[] noise = new int[1000];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) noise[i] = random.nextInt(20000) - 10000;
        encoder.putData(noise);
        encoder.close();
        assertTrue(new AudioTagAccess().writeTagsToPath(entry.tagData, flac.getPath()));

        Tag tag = AudioFileIO.read(flac).getTag();
        assertEquals("Tester", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Tone", tag.getFirst(FieldKey.TITLE));
        assertEquals("", tag.getFirst(FieldKey.ALBUM));
        assertEquals("", tag.getFirst(FieldKey.TRACK_TOTAL));
        assertNotNull(tag.getFirstArtwork());
        assertEquals("image/png", tag.getFirstArtwork().getMimeType());
    }

    /** The main screen is kept in a static field: the next test starts the app afresh. */
    @After
    public void close() {
        WorkspaceManager.setMainWorkspace(null);
    }

    /** Answers the open picker as a device's does: with a document uri of a provider serving the file. */
    private static void pickDocument(Activity activity, File file) {
        Robolectric.setupContentProvider(Documents.class, "h.documents");
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://h.documents" + file.getPath())));
        AppStart.idle();
    }

    /** A documents provider over the local files: the columns DocumentFile reads, and the file itself. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                    case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = "image/png"; break;
                    case DocumentsContract.Document.COLUMN_SIZE: row[i] = file.length(); break;
                    case DocumentsContract.Document.COLUMN_FLAGS: row[i] = 0; break;
                    default: row[i] = uri.getPath();
                }
            }
            if (file.exists()) cursor.addRow(row);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void check(Activity activity, int id) {
        MyCheckBox box = activity.findViewById(id);
        box.setChecked(true);
    }

    /** The n-th clickable button of the shown toolbar (the tag editor's: 0 back, 1 reload, 2 save). */
    private static View toolbarButton(Activity activity, int n) {
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_holder)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).hasOnClickListeners() && n-- == 0) return row.getChildAt(i);
        }
        return null;
    }
}
