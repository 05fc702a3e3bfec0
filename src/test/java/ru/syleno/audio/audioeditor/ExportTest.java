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
import ru.syleno.audio.audioeditor.controls.std.ProgressCircleButton;
import ui.controls.ItemStatus;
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

/** J11: the list is converted into a picked folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void convertsTheListIntoAFolder() throws Exception {
        File a = taggedWav("Ann", "One", 4410), b = taggedWav("Bob", "Two", 4410);
        File out = java.nio.file.Files.createTempDirectory("out").toFile();
        MainActivity activity = openWithFiles(a, b);
        View root = activity.getWindow().getDecorView();
        ConverterWorkspace ws = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(ws);
        MultifileExportWorkspace export = exportAsWav(activity, out);
        awaitBatch(service);

        assertEquals(ProcessState.DONE, ConverterMode.TaskManager.getState(service));
        assertResampledTone(new File(out, "Ann - One.wav"));
        assertResampledTone(new File(out, "Bob - Two.wav"));
        ArrayList<ProgressCircleButton> rows = rows(root);
        assertEquals(2, rows.size());
        for (ProgressCircleButton row : rows) assertEquals(ItemStatus.SUCCESS, row.state());
        android.app.Notification shown = org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(WorkspaceManager.getInstance().getLocalizationManager().getHeaderLabel(ws, ConverterWorkspace.getFinishedKey()),
                shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // A done row is reset from its menu; the export screen opened again shows the last encoder, folder and pattern
        rowMenu(rows.get(0), 1);
        assertEquals(ItemStatus.ICON, rows.get(0).state());
        assertEquals(2, ConverterMode.TaskManager.getTasks(service).get(0).status);
        MultifileExportWorkspace again = openExport(root);
        assertTrue(again != export);
        assertEquals(new BitDepthSettings().getEncoderInfo().getName(), again.getSavedEncoder());
        assertEquals(DocumentsContract.buildTreeDocumentUri(AUTH, out.getPath()),
                ((ru.syleno.audio.audioeditor.controls.std.dropdownlist.DirSelectionView) again.getEmptyView().findViewById(R.id.btnDestination)).getSelectedUri());
        assertEquals("%artist% - %title%", byClass(namesTab(again), EditText.class).getText().toString());
    }

    @Test
    public void aRowStoppedDuringItsConversionShowsStopped() throws Exception {
        File a = taggedWav("Ann", "One", 4410);
        File out = java.nio.file.Files.createTempDirectory("out").toFile();
        MainActivity activity = openWithFiles(a);
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager((ConverterWorkspace) WorkspaceManager.getMainWorkspace());
        Storage.gate = new java.util.concurrent.CountDownLatch(1); // the output file waits to be made
        try {
            exportAsWav(activity, out);
            for (int i = 0; i < 100 && (rows(activity.getWindow().getDecorView()).isEmpty()
                    || rows(activity.getWindow().getDecorView()).get(0).state() != ItemStatus.PROGRESS); i++) idle();
            rowMenu(rows(activity.getWindow().getDecorView()).get(0), 0);
        } finally {
            Storage.gate.countDown();
            Storage.gate = null;
        }
        awaitBatch(service);
        assertEquals(10, ConverterMode.TaskManager.getTasks(service).get(0).status);
        assertEquals(ItemStatus.STOPPED, rows(activity.getWindow().getDecorView()).get(0).state());
    }

    /** Picks WAV 16-bit 22050 Hz, names by artist - title and the given folder on the export screen, and starts. */
    private static MultifileExportWorkspace exportAsWav(MainActivity activity, File out) throws Exception {
        MultifileExportWorkspace export = openExport(activity.getWindow().getDecorView());
        // The encoder list's labels are hidden strings: the WAV encoder is picked by its place in the list
        String wav = new BitDepthSettings().getEncoderInfo().getName();
        DropDownList encoders = (DropDownList) export.getContentView().findViewById(R.id.encodersList);
        for (int i = 0; i < AudioEncoder.getAvailableEncodersInfo().length; i++) {
            if (AudioEncoder.getAvailableEncodersInfo()[i].getName().equals(wav)) encoders.selectItem(i);
        }
        ((DropDownList) export.getContentView().findViewById(R.id.comboSampleRate)).selectItem(3);
        ((ru.syleno.audio.audioeditor.controls.std.MyRadioButton) export.getContentView().findViewById(R.id.radio16)).setChecked(true);
        View namesTab = namesTab(export);
        byText(namesTab, "By pattern").performClick();
        byClass(namesTab, EditText.class).setText("%artist% - %title%");
        AppStart.tap(activity, "btnDestination");
        answerPicker(activity, DocumentsContract.buildTreeDocumentUri(AUTH, out.getPath()));
        AppStart.tap(activity, "btnStart");
        return export;
    }

    /** Taps the row's state button and picks the given item of the menu it pops up. */
    private static void rowMenu(ProgressCircleButton row, int item) throws InterruptedException {
        row.performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        idle();
    }

    /** Lets the main looper run 50 ms of its time (the screen's progress is polled on it). */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Opens the app and adds the files as a user does: the add button, then the files picked. */
    private static MainActivity openWithFiles(File... files) throws InterruptedException {
        Robolectric.setupContentProvider(Storage.class, AUTH);
        WorkspaceManager.setMainWorkspace(null); // the app's statics outlive an earlier test in this JVM
        MainActivity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        // The floating add button (no id) stands after the add panel in the list's frame
        View panel = activity.findViewById(R.id.fab_converter_add_files);
        while (!(((ViewGroup) panel.getParent()).getChildAt(2) instanceof ImageButton)) panel = (View) panel.getParent();
        ((ViewGroup) panel.getParent()).getChildAt(2).performClick();
        AppStart.idle();
        AppStart.tap(activity, "fab_converter_add_files");
        // The system's picker hands on documents of the phone's storage
        android.net.Uri[] picked = new android.net.Uri[files.length];
        for (int i = 0; i < files.length; i++) picked[i] = DocumentsContract.buildDocumentUri(AUTH, files[i].getPath());
        answerPicker(activity, picked);
        // The files are read on a worker under a wait dialog, which closes when it is done
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager((ConverterWorkspace) WorkspaceManager.getMainWorkspace());
        for (int i = 0; i < 100 && (ConverterMode.TaskManager.getTasks(service).size() < files.length
                || WorkspaceManager.getCurrentScreen() != WorkspaceManager.getMainWorkspace()); i++) idle();
        return activity;
    }

    static final String AUTH = "test.storage";

    /** The device's storage as the pickers hand it on: documents by path, folders made and files written. */
    public static class Storage extends android.content.ContentProvider {
        static volatile java.util.concurrent.CountDownLatch gate;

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
            try {
                if (gate != null) gate.await();
            } catch (InterruptedException e) { return null; }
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

    private static MultifileExportWorkspace openExport(View root) {
        startButton(root).performClick();
        AppStart.idle();
        return (MultifileExportWorkspace) WorkspaceManager.getCurrentScreen();
    }

    private static View namesTab(MultifileExportWorkspace export) throws Exception {
        java.lang.reflect.Field names = MultifileExportWorkspace.class.getDeclaredField("patternEditor");
        names.setAccessible(true);
        return ((ru.syleno.audio.audioeditor.controls.workspaces.FilenamePatternEditor) names.get(export)).getView();
    }

    private static void awaitBatch(ConverterMode.TaskManager service) throws InterruptedException {
        for (int i = 0; i < 300 && ConverterMode.TaskManager.getState(service) == ProcessState.IN_PROCESS; i++) idle();
        for (int i = 0; i < 40; i++) idle(); // the screen's last poll of the rows
    }

    private static ArrayList<ProgressCircleButton> rows(View root) {
        ArrayList<ProgressCircleButton> found = new ArrayList<>();
        collect(root, ProgressCircleButton.class, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    /** A 16-bit stereo WAV at 22050 Hz holding the source's 441 Hz tone (0.1 s): resampled, not relabelled. */
    private static void assertResampledTone(File f) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(22050, b.getInt(24));
        assertEquals(16, b.getShort(34));
        int frames = b.getInt(40) / 4;
        assertTrue("frames " + frames, frames > 2000 && frames <= 2205);
        int crossings = 0;
        double sum = 0;
        for (int i = 0; i < frames; i++) {
            short s = b.getShort(44 + i * 4);
            sum += (double) s * s;
            if (i > 0 && (s >= 0) != (b.getShort(44 + (i - 1) * 4) >= 0)) crossings++;
        }
        // 441 Hz crosses zero 882 times a second; the tone's RMS is 8000 / sqrt(2)
        assertEquals(882.0 * frames / 22050, crossings, 4);
        assertEquals(5657, Math.sqrt(sum / frames), 400);
    }

    /** Answers the picker the app opened with the given document, as the system's picker does. */
    private static void answerPicker(android.app.Activity activity, android.net.Uri... uris) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Intent data = new Intent().setData(uris[0]);
        if (uris.length > 1) {
            data.setClipData(android.content.ClipData.newRawUri("", uris[0]));
            for (int i = 1; i < uris.length; i++) data.getClipData().addItem(new android.content.ClipData.Item(uris[i]));
        }
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, data);
        AppStart.idle();
    }

    /** The toolbar's start button (its label is a hidden string): the second of its icon buttons. */
    private static View startButton(View root) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) root.findViewById(R.id.toolbar_holder)).getChildAt(0);
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        int icons = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getClass().getSimpleName().equals("IconButton") && ++icons == 2) return row.getChildAt(i);
        }
        return null;
    }

    private static File taggedWav(String artist, String title, int frames) throws Exception {
        int rate = 44100;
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
