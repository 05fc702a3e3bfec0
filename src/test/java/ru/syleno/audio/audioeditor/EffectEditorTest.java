package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.audio.WorkspaceManager;
import app.audio3.AudioDecoder;
import app.effects.dynamics.EqualizerPanel;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import ru.syleno.audio.audioeditor.controls.graph.PeakEditor;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;

/**
 * J7: the effect editor of one file (waveform, range marks, zoom, chain, preview, OK/Cancel) and J9: the effect
 * presets screen (save, choose, remove, preview, apply), from the effects button of a file's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = EffectEditorTest.Speaker.class)
public class EffectEditorTest {

    /** The AudioTrack's sink: keeps the loudest sample written and how many were written. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        static volatile int peak;
        static volatile long written;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) peak = Math.max(peak, Math.abs(data[i]));
            written += size;
            return size;
        }
    }

    /** The host's documents provider, as a picker's uri is served: name, type and content of a file. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                row[i] = cols[i].equals("_display_name") ? "tone.wav" : cols[i].equals("mime_type") ? "audio/x-wav" : 0;
            }
            c.addRow(row);
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity activity;
    private FileEntry entry;

    @Test
    public void editorAppliesAndKeepsTheChain() throws Exception {
        openEditor();
        addEffect(0, () -> bar("echoseekBar1").setValue(6));
        tap(toolbarButton(0));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
        assertNull("Cancel drops the chain", entry.editState);

        // the row menu's "add effects" opens the editor too
        ConverterWorkspace.getPlaylist((ConverterWorkspace) WorkspaceManager.getMainWorkspace()).getItem(0).dispatchAddEffects();
        waitForEditor();
        PeakEditor waveform = (PeakEditor) find("contentEditorMonoPeakEditor");
        assertEquals("a row per channel under the timeline", 3, waveform.getChildCount());
        long zoom = waveform.getZoom();
        tap(toolbarButton(4));
        assertEquals(zoom - 1, waveform.getZoom());
        tap(toolbarButton(6));
        long fit = 88200 / (waveform.getWidth() - 60);
        assertEquals(fit, waveform.getZoom());
        waveform.setCursorPosition(22050);
        tap(find("empty16ButtonLoopMode"));
        waveform.setCursorPosition(66150);
        tap(find("empty16ButtonSkipEnd"));
        assertEquals("00:00:00.50", ((TextView) find("contentEditorMonoTextViewTimeA")).getText().toString());
        assertEquals("00:00:01.50", ((TextView) find("contentEditorMonoTextViewTimeB")).getText().toString());
        View sliderA = find("contentEditorMonoPositionSliderHorizontalA");
        sliderA.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        sliderA.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 10, 0));
        sliderA.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 10, 0));
        assertEquals("20 px at xhdpi move A by 10 steps", 22050 + 10 * fit, waveform.getSelectionStart());

        addEffect(0, () -> bar("echoseekBar1").setValue(6));
        addEffect(2, () -> { });
        DetailList chain = (DetailList) find("contentEditorMonoDetailListEffects");
        select(chain, 1);
        tap(find("contentEditorMonoButtonRedo"));
        select(chain, 0);
        tap(find("contentEditorMonoButtonUndoInfo"));
        assertEquals(1, chain.getRowCount());

        waveform.setCursorPosition(0);
        touch(find("empty16PlayPauseButton"));
        for (int i = 0; i < 100 && !find("contentEditorMonoButtonPlay").isEnabled(); i++) settle();
        assertEquals("the whole file is previewed", 88200 * 2, Speaker.written);
        assertTrue("+6 dB doubles the 8000 tone: " + Speaker.peak, Speaker.peak > 15000);
        assertTrue("the cursor follows the sound", waveform.getCursorPosition() >= 4410);

        tap(toolbarButton(2));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
        assertEquals(1, entry.editState.items.size());
        assertTrue(entry.editState.items.get(0) instanceof EqualizerPanel);
        assertEquals(22050 + 10 * fit, entry.editState.range.getStart());
        assertEquals(66150, entry.editState.range.getEnd());
    }

    @Test
    public void presetsAreSavedChosenRemovedAndApplied() throws Exception {
        openEditor();
        tap(((DropDownList) find("contentEditorMonoEffectPicker")).getAdapter().getChildAt(2));
        tap(find("contentEditorMonoButtonPlay"));
        SeekBarHorizontal level = bar("reverb_eq_low_level_bar");
        int saved = level.getValue() + 10;
        level.setValue(saved);
        tap(find("preset_save"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        nameField(ask.getWindow().getDecorView()).setText("Loud");
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));

        DropDownList presets = (DropDownList) find("preset_list");
        level.setValue(saved - 20);
        tap(presets);
        tap(item(presets, "Loud"));
        tap(presets);
        assertEquals("choosing the preset sets the panel", saved, level.getValue());
        assertTrue(find("preset_remove").isEnabled());

        tap(find("preset_remove"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(item(presets, "Loud"));

        touch(find("preset_play"));
        for (int i = 0; i < 50 && Speaker.written == 0; i++) settle();
        assertTrue("the preview plays", Speaker.written > 0);

        tap(toolbarButton(2));
        assertEquals("EditorWorkspace", WorkspaceManager.getCurrentScreen().getClass().getSimpleName());
        assertEquals(1, ((DetailList) find("contentEditorMonoDetailListEffects")).getRowCount());
    }

    private static EditText nameField(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = nameField(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** The preset list's item of the given name, or null. */
    private static View item(DropDownList list, String name) {
        ViewGroup items = list.getAdapter();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(list.getAdapter().getItemText(i))) return items.getChildAt(i);
        }
        return null;
    }

    /** The app's screen stack is static: a later test starts from an empty one. */
    @After
    public void leaveNoScreens() {
        WorkspaceManager.setMainWorkspace(null);
        WorkspaceManager.clear();
    }

    /**
     * Opens the app, adds the row of a 2 s stereo 440 Hz tone of amplitude 8000 and taps the row's effects button:
     * the editor shows after the decode. The row is added the way ConverterWorkspace.addFile does past its extension
     * check, whose list of extensions is hidden strings (blank in ParamStore): a try begins behind that check.
     */
    private void openEditor() throws Exception {
        if (activity == null) {
            Speaker.peak = 0;
            Speaker.written = 0;
            WorkspaceManager.setMainWorkspace(null); // the app's static screen stack outlives a test's activity
            WorkspaceManager.clear();
            activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
            ConverterWorkspace main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
            Robolectric.setupContentProvider(Documents.class, "editor.docs");
            Uri uri = new Uri.Builder().scheme("content").authority("editor.docs").path(tone().getPath()).build();
            entry = ConverterWorkspace.getTaskManager(main).addTask(uri, 0, "tone.wav");
            entry.path = uri.getPath();
            entry.trackInfo = AudioDecoder.readInfo(uri, 0);
            Method describe = ConverterWorkspace.class.getDeclaredMethod("describeTask", FileEntry.class);
            describe.setAccessible(true);
            describe.invoke(main, entry);
            AppStart.idle();
        }
        tap(find("playlist_item_button_tertiary"));
        waitForEditor();
    }

    private static void waitForEditor() throws Exception {
        for (int i = 0; i < 20 && !WorkspaceManager.getCurrentScreen().getClass().getSimpleName().equals("EditorWorkspace"); i++) {
            settle();
        }
        assertEquals("EditorWorkspace", WorkspaceManager.getCurrentScreen().getClass().getSimpleName());
    }

    /** Picks the effect type, opens its preset screen, sets its panel and applies it to the chain. */
    private void addEffect(int type, Runnable setPanel) throws Exception {
        DropDownList picker = (DropDownList) find("contentEditorMonoEffectPicker");
        tap(picker.getAdapter().getChildAt(type));
        tap(find("contentEditorMonoButtonPlay"));
        assertEquals("PresetWorkspace", WorkspaceManager.getCurrentScreen().getClass().getSimpleName());
        setPanel.run();
        tap(toolbarButton(2));
    }

    private static File tone() throws Exception {
        int frames = 88200;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int f = 0; f < frames; f++) {
            short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * 440 * f / 44100));
            b.putShort(s).putShort(s);
        }
        File file = File.createTempFile("tone", ".wav");
        try (FileOutputStream o = new FileOutputStream(file)) { o.write(b.array()); }
        return file;
    }

    private View find(String id) {
        return AppStart.find(activity.getWindow().getDecorView(), id);
    }

    private SeekBarHorizontal bar(String id) {
        return (SeekBarHorizontal) find(id);
    }

    /** The n-th view of the shown screen's toolbar (buttons and separators). */
    private View toolbarButton(int n) {
        ViewGroup holder = (ViewGroup) find("toolbar_holder");
        return ((ViewGroup) ((ViewGroup) holder.getChildAt(0)).getChildAt(0)).getChildAt(n);
    }

    private static void tap(View v) throws Exception {
        v.performClick();
        settle();
    }

    /** A finger down and up on the view (the play buttons and the chain's rows answer touches). */
    private static void touch(View v) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private static void select(DetailList list, int row) throws Exception {
        touch(list.getRowViews(row)[0]);
    }

    /** Lets the app's threads work and its handlers' delays pass. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
