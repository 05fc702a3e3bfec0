package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import app.audio.WorkspaceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import ru.syleno.audio.audioeditor.controls.std.PlaylistPlayButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;
import ui.controls.PlayState;

/** J5 (play a list item in the player panel) and J6 (trim range per file), tried from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayAndTrimTest.Device.class)
public class PlayAndTrimTest {
    static final List<Short> written = Collections.synchronizedList(new ArrayList<>());

    /** The device's audio output: Robolectric's AudioTrack, telling the 16-bit samples written and taking them in real time. */
    @Implements(AudioTrack.class)
    public static class Device extends ShadowAudioTrack {
        @RealObject AudioTrack track;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = 0; i < size; i++) written.add(data[offset + i]);
            try { Thread.sleep(size * 1000L / track.getChannelCount() / track.getSampleRate()); } catch (InterruptedException e) { }
            return size;
        }
    }

    /** Each test is a new start of the app: no main screen is left from another test's process. */
    @org.junit.Before
    public void newProcess() {
        WorkspaceManager.setMainWorkspace(null);
        written.clear();
    }

    /** The host's documents provider: serves picked files by content uri, as the system picker does. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            File f = new File(uri.getPath());
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                switch (cols[i]) {
                    case "_display_name": row[i] = f.getName(); break;
                    case "mime_type": row[i] = "audio/x-wav"; break;
                    case "_size": row[i] = f.length(); break;
                    case "document_id": row[i] = f.getPath(); break;
                    default: row[i] = 0;
                }
            }
            if (f.exists()) c.addRow(row);
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The file's uri as the picker hands it, served by the host's documents provider. */
    private static Uri documentUri(File file) {
        Robolectric.setupContentProvider(Documents.class, "hostdocs");
        return new Uri.Builder().scheme("content").authority("hostdocs").path(file.getPath()).build();
    }

    /** A 16-bit stereo 440 Hz tone, the same on both channels, growing louder so that each time is told apart. */
    private static File writeTone(int rate, int frames, short[] samples) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(rate).putInt(rate * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int f = 0; f < frames; f++) {
            short v = (short) ((3000 + 20000.0 * f / frames) * Math.sin(2 * Math.PI * 440 * f / rate));
            b.putShort(v).putShort(v);
            samples[2 * f] = v;
            samples[2 * f + 1] = v;
        }
        File file = File.createTempFile("tone", ".wav");
        try (FileOutputStream o = new FileOutputStream(file)) { o.write(b.array()); }
        return file;
    }

    /**
     * Adds the file's row the way ConverterWorkspace.addFile does past its extension check: the supported
     * extensions are hidden strings (ParamStore's list is blank), so a try begins behind that check.
     */
    private static FileEntry addRow(File file) throws Exception {
        Uri uri = documentUri(file);
        ConverterWorkspace ws = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        app.audio3.TrackInfo info = app.audio3.AudioDecoder.readInfo(uri, 0);
        FileEntry task = ConverterWorkspace.getTaskManager(ws).addTask(uri, info.channelMap[0], file.getName());
        task.path = uri.getPath();
        task.trackInfo = info;
        java.lang.reflect.Method describe = ConverterWorkspace.class.getDeclaredMethod("describeTask", FileEntry.class);
        java.lang.reflect.Method select = ConverterWorkspace.class.getDeclaredMethod("updateSelection");
        describe.setAccessible(true);
        select.setAccessible(true);
        describe.invoke(ws, task);
        select.invoke(ws);
        AppStart.idle();
        return task;
    }

    private static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        AppStart.idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            AppStart.idle();
        }
    }

    private static void waitMs(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            AppStart.idle();
        }
    }

    @Test
    public void playsARowInThePlayerPanel() throws Exception {
        Activity a = AppStart.open(new android.content.Intent(android.content.Intent.ACTION_MAIN)).get();
        short[] samples = new short[2 * 132300];
        addRow(writeTone(44100, 132300, samples));
        PlaylistPlayButton play = a.findViewById(R.id.playlist_item_play_button);
        TextView pos = a.findViewById(R.id.play_panel_position);
        SeekBarHorizontal seek = a.findViewById(R.id.play_panel_seek);
        app.audio.SoundPlayer player = WorkspaceManager.getInstance().getSessionController();
        assertEquals("Pos: 00:00:00", pos.getText().toString());
        touch(play, 5);
        waitFor(() -> !pos.getText().toString().equals("Pos: 00:00:00"), 3000);
        assertTrue(pos.getText().toString().matches("Pos: 00:00:0[12]"));
        assertTrue(seek.getValue() > 0);
        // the end of the file stops the panel and releases the row's button
        waitFor(() -> PlaylistPlayButton.getState(play) == PlayState.PAUSE, 4000);
        assertEquals(samples.length, written.size());
        for (int i = 0; i < samples.length; i++) assertEquals(samples[i], (short) written.get(i));

        // played again, moved on by the slider, then paused
        written.clear();
        touch(play, 5);
        waitFor(() -> written.size() > 0, 2000);
        touch(seek, seek.getWidth() * 0.5f);
        assertTrue(player.getPosition() > 50000);
        touch(play, 5);
        waitMs(500);
        int count = written.size();
        waitMs(500);
        assertEquals(count, written.size());
    }

    /** The player sends a file's frames from the asked offset, and only as many as asked (the trim preview's limit). */
    @Test
    public void playsOnlyTheAskedFrames() throws Exception {
        AppStart.open(new android.content.Intent(android.content.Intent.ACTION_MAIN)).get();
        short[] samples = new short[2 * 20000];
        Uri uri = documentUri(writeTone(44100, 20000, samples));
        WorkspaceManager.getInstance().getSessionController().openUri(uri, 0, 1000, 3000, null);
        assertEquals(6000, written.size());
        for (int i = 0; i < 6000; i++) assertEquals(samples[2000 + i], (short) written.get(i));
    }

    /** Types into one field of a time editor (0 hours .. 3 hundredths) and presses Done. */
    private static void type(View dialog, int editorId, int field, String text) {
        EditText edit = (EditText) ((ViewGroup) dialog.findViewById(editorId)).getChildAt(2 * field);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.idle();
    }

    private static View trimDialog() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.checkbox_enable_trimming) != null) return root;
        }
        return null;
    }

    private static String shown(View dialog, int editorId) {
        return dialog.findViewById(editorId).toString();
    }

    @Test
    public void keepsATrimRangeOnTheRow() throws Exception {
        Activity a = AppStart.open(new android.content.Intent(android.content.Intent.ACTION_MAIN)).get();
        short[] samples = new short[2 * 441000];
        FileEntry task = addRow(writeTone(44100, 441000, samples));
        View rangeButton = a.findViewById(R.id.playlist_item_button_primary);
        rangeButton.performClick();
        AppStart.idle();
        View d = trimDialog();
        touch(((ViewGroup) d.findViewById(R.id.checkbox_enable_trimming)).getChildAt(0), 1);
        // seconds past 59 are taken as 59; a start past the end is put back before the end
        type(d, R.id.trimming_start_time, 2, "75");
        assertEquals("00:00:09.99", shown(d, R.id.trimming_start_time));
        type(d, R.id.trimming_start_time, 2, "2");
        type(d, R.id.trimming_start_time, 3, "");
        type(d, R.id.trimming_end_time, 2, "5");
        assertEquals("00:00:02.00", shown(d, R.id.trimming_start_time));
        assertEquals("00:00:05.00", shown(d, R.id.trimming_end_time));
        // the preview plays the range from its start; OK stops it
        touch(d.findViewById(R.id.trimming_play_button), 5);
        waitFor(() -> written.size() >= 16384, 2000);
        for (int i = 0; i < 16384; i++) assertEquals(samples[2 * 88200 + i], (short) written.get(i));
        d.findViewById(android.R.id.button1).performClick();
        AppStart.idle();
        assertEquals(88200L, task.editState.range.getStart());
        assertEquals(220500L, task.editState.range.getEnd());
        assertTrue(rangeButton.isSelected());
        assertTrue(WorkspaceManager.getInstance().getSessionController().getPlayState() != 3);

        rangeButton.performClick();
        AppStart.idle();
        d = trimDialog();
        assertEquals("00:00:02.00", shown(d, R.id.trimming_start_time));
        type(d, R.id.trimming_start_time, 2, "3");
        d.findViewById(android.R.id.button3).performClick();
        AppStart.idle();
        assertEquals(88200L, task.editState.range.getStart());
    }
}
