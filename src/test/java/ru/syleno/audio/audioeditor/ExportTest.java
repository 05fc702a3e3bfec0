package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import app.audio.WorkspaceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import android.widget.CompoundButton;
import android.widget.EditText;
import app.audio.settings.AudioEncoder;
import app.audio.settings.BitDepthSettings;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import org.robolectric.Robolectric;
import android.provider.DocumentsContract;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.controls.workspaces.MultifileExportWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;

/** J11: the list is converted into a picked folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void convertsTheListIntoAFolder() throws Exception {
        Robolectric.setupContentProvider(Storage.class, AUTH);
        File a = taggedWav("Ann", "One"), b = taggedWav("Bob", "Two");
        File out = java.nio.file.Files.createTempDirectory("out").toFile();
        WorkspaceManager.setMainWorkspace(null); // the app's statics outlive an earlier test in this JVM
        MainActivity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        View root = activity.getWindow().getDecorView();
        ConverterWorkspace ws = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        addBehindExtensionCheck(ws, a);
        addBehindExtensionCheck(ws, b);
        AppStart.idle();
        startButton(root).performClick();
        AppStart.idle();
        MultifileExportWorkspace export = (MultifileExportWorkspace) WorkspaceManager.getCurrentScreen();
        // The encoder list's labels are hidden strings: the WAV encoder is picked by its place in the list
        String wav = new BitDepthSettings().getEncoderInfo().getName();
        DropDownList encoders = (DropDownList) export.getContentView().findViewById(R.id.encodersList);
        for (int i = 0; i < AudioEncoder.getAvailableEncodersInfo().length; i++) {
            if (AudioEncoder.getAvailableEncodersInfo()[i].getName().equals(wav)) encoders.selectItem(i);
        }
        ((DropDownList) export.getContentView().findViewById(R.id.comboSampleRate)).selectItem(3);
        ((ru.syleno.audio.audioeditor.controls.std.MyRadioButton) export.getContentView().findViewById(R.id.radio16)).setChecked(true);
        java.lang.reflect.Field names = MultifileExportWorkspace.class.getDeclaredField("patternEditor");
        names.setAccessible(true);
        View namesTab = ((ru.syleno.audio.audioeditor.controls.workspaces.FilenamePatternEditor) names.get(export)).getView();
        byText(namesTab, "By pattern").performClick();
        EditText pattern = byClass(namesTab, EditText.class);
        pattern.setText("%artist% - %title%");
        AppStart.tap(activity, "btnDestination");
        answerPicker(activity, DocumentsContract.buildTreeDocumentUri(AUTH, out.getPath()));
        AppStart.tap(activity, "btnStart");
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(ws);
        for (int i = 0; i < 300 && ConverterMode.TaskManager.getState(service) == ProcessState.IN_PROCESS; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        java.util.List<FileEntry> rows = ConverterMode.TaskManager.getTasks(service);
        assertEquals(ProcessState.DONE, ConverterMode.TaskManager.getState(service));
        assertEquals("Ann - One", rows.get(0).destinationFileName);
        assertEquals("Bob - Two", rows.get(1).destinationFileName);
        assertTrue(rows.get(1).encoder instanceof BitDepthSettings);
        assertEquals("22050", rows.get(1).encoderParams.get(BitDepthSettings.sampleRateKey));
        assertEquals("16", rows.get(1).encoderParams.get(BitDepthSettings.bitDepthKey));

        // The export screen opened again shows the last encoder, folder and pattern
        startButton(root).performClick();
        AppStart.idle();
        MultifileExportWorkspace again = (MultifileExportWorkspace) WorkspaceManager.getCurrentScreen();
        assertTrue(again != export);
        assertEquals(wav, again.getSavedEncoder());
        assertEquals(DocumentsContract.buildTreeDocumentUri(AUTH, out.getPath()),
                ((ru.syleno.audio.audioeditor.controls.std.dropdownlist.DirSelectionView) again.getEmptyView().findViewById(R.id.btnDestination)).getSelectedUri());
        View namesAgain = ((ru.syleno.audio.audioeditor.controls.workspaces.FilenamePatternEditor) names.get(again)).getView();
        assertEquals("%artist% - %title%", byClass(namesAgain, EditText.class).getText().toString());
    }

    static final String AUTH = "test.storage";

    /** The device's storage as the pickers hand it on: documents by path, folders made and files written. */
    public static class Storage extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            String id = DocumentsContract.getDocumentId(uri);
            File[] files = uri.getPath().endsWith("/children") ? new File(id).listFiles() : new File[]{new File(id)};
            for (File f : files) {
                if (!f.exists()) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = f.getPath(); break;
                        case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = f.getName(); break;
                        case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "audio/wav"; break;
                        case DocumentsContract.Document.COLUMN_FLAGS: row[i] = DocumentsContract.Document.FLAG_SUPPORTS_WRITE | DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE; break;
                        case DocumentsContract.Document.COLUMN_SIZE: row[i] = f.length(); break;
                        default: row[i] = f.lastModified();
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.net.Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            File f = new File(DocumentsContract.getDocumentId(parent), extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
            try {
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE))) f.mkdir(); else f.createNewFile();
            } catch (java.io.IOException e) { return null; }
            android.os.Bundle result = new android.os.Bundle();
            result.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, f.getPath()));
            return result;
        }
    }

    /** Answers the picker the app opened with the given document, as the system's picker does. */
    private static void answerPicker(android.app.Activity activity, android.net.Uri uri) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        activity.grantUriPermission(activity.getPackageName(), uri, 3);
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        AppStart.idle();
    }

    /**
     * The app takes a file only when its extension is in a list of hidden strings, which the StringDecoder
     * stand-in can't give; the test begins behind that check and goes on as ConverterWorkspace.addFile does.
     */
    private static void addBehindExtensionCheck(ConverterWorkspace ws, File file) throws Exception {
        android.net.Uri uri = DocumentsContract.buildDocumentUri(AUTH, file.getPath());
        app.audio3.TrackInfo info = app.audio3.AudioDecoder.readInfo(uri, 0);
        FileEntry task = ConverterWorkspace.getTaskManager(ws).addTask(uri, info.channelMap[0], file.getName());
        task.path = uri.getPath();
        task.trackInfo = info;
        java.lang.reflect.Method describe = ConverterWorkspace.class.getDeclaredMethod("describeTask", FileEntry.class);
        describe.setAccessible(true);
        describe.invoke(ws, task);
    }

    /** The toolbar's start button (its label is a hidden string): the second of its icon buttons. */
    private static View startButton(View root) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "", 0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) root.findViewById(R.id.toolbar_holder)).getChildAt(0);
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        int icons = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getClass().getSimpleName().equals("IconButton") && ++icons == 2) return row.getChildAt(i);
        }
        return null;
    }

    private static File taggedWav(String artist, String title) throws Exception {
        int rate = 44100, frames = 4410;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(rate).putInt(rate * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int f = 0; f < frames; f++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 441 * f / rate));
            b.putShort(s).putShort(s);
        }
        File file = File.createTempFile("src", ".wav");
        try (FileOutputStream o = new FileOutputStream(file)) { o.write(b.array()); }
        AudioFile af = AudioFileIO.read(file);
        Tag tag = af.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.TITLE, title);
        af.commit();
        return file;
    }

    private static <T extends View> T byClass(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = byClass(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

}
