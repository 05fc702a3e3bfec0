package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.audio.EffectPair;
import app.audio.HistoryManager;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.settings.AudioEncoder;
import app.audio.settings.BitDepthSettings;
import app.effects.dynamics.EqualizerPanel;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;

/**
 * The effect editor of one file (waveform, range marks, zoom, chain, preview, OK/Cancel) and the effect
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
        tap(toolbarButton(4));
        assertEquals("zoom in steps to the next level", 5000, waveform.getZoom());
        tap(toolbarButton(5));
        assertEquals("zoom out steps back", 10000, waveform.getZoom());
        View row = waveform.getChildAt(1);
        for (float x = 100; x >= 95; x -= 0.5f) // a slow drag, half a pixel an event, scrolls 5 px of samples
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, x == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 10, 0));
        assertEquals(50000, waveform.getScrollPosition());
        for (float x = 95; x <= 100; x += 0.5f) row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("and back", 0, waveform.getScrollPosition());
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
        chain.moveRowDown();
        assertEquals("with no row selected, moving down moves nothing", -1, chain.getSelectedIndex());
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

        // Export applies the kept chain: the range exported to WAV holds the tone at twice its amplitude
        File out = Files.createTempDirectory("out").toFile();
        exportAsWav(out);
        AppStart.waitFor(() -> entry.status >= 7, 60000);
        assertEquals("done", 7, entry.status);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.listFiles()[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(66150 - entry.editState.range.getStart() + 1, wav.getInt(40) / 4);
        int peak = 0;
        for (int i = 44; i < 44 + wav.getInt(40); i += 2) peak = Math.max(peak, Math.abs(wav.getShort(i)));
        assertEquals(15962, peak, 300);
    }

    @Test
    public void cancelAndOkDuringAPreviewEndIt() throws Exception {
        openEditor();
        preview();
        tap(toolbarButton(0));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
        Set<Thread> before = timerThreads();
        openEditor();
        addEffect(0, () -> { });
        preview();
        Set<Thread> editors = timerThreads();
        editors.removeAll(before);
        PeakEditor waveform = (PeakEditor) find("contentEditorMonoPeakEditor");
        waveform.setCursorPosition(66150);
        tap(find("empty16ButtonLoopMode"));
        waveform.setCursorPosition(22050);
        tap(find("empty16ButtonSkipEnd")); // an end before the start takes the start with it
        tap(toolbarButton(2));
        settle();
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
        assertEquals("OK keeps the chain", 1, entry.editState.items.size());
        for (Thread t : editors) {
            t.join(1000);
            assertFalse("the closed editor's timers end: " + t, t.isAlive());
        }
        assertEquals(22050, entry.editState.range.getStart());
        assertEquals(22050, entry.editState.range.getEnd());

        openEditor();
        touch(((ViewGroup) find("contentEditorMonoRangeCheckBox")).getChildAt(0)); // the range off; the start below turns it on again
        ((PeakEditor) find("contentEditorMonoPeakEditor")).setCursorPosition(44100);
        tap(find("empty16ButtonLoopMode")); // a start past the end takes the end with it
        tap(toolbarButton(2));
        settle();
        assertEquals(44100, entry.editState.range.getStart());
        assertEquals(44100, entry.editState.range.getEnd());
    }

    /**
     * The undo history over its size drops its oldest entries, also one that keeps no audio (two samples):
     * 1000 stereo 16-bit samples (4000 bytes) are kept, then 1500 more fit in 8000 bytes once both older go;
     * undoing an entry over half the size ends; edits undone and followed by new ones free their audio as well.
     */
    @Test
    public void historyOverItsSizeDropsAnEntryWithoutAudio() throws Exception {
        openEditor();
        HistoryManager history = WorkspaceManager.getInstance().getPresetManager().getHistory();
        history.setHistorySize(8000);
        assertTrue(history.addEntry(new EffectPair(new TimeRange(0, 1), new TimeRange(0, 1))));
        assertTrue(history.addEntry(new EffectPair(new TimeRange(0, 999), new TimeRange(0, 999))));
        Thread third = new Thread(() -> {
            try {
                history.addEntry(new EffectPair(new TimeRange(0, 1499), new TimeRange(0, 1499)));
                history.undo(); // an entry over half the size drops its own audio, with nothing left to drop
                history.setHistorySize(20000);
                for (int i = 0; i < 7; i++) { // edits undone, then new edits: the undone audio goes too
                    history.addEntry(new EffectPair(new TimeRange(0, 999), new TimeRange(0, 999)));
                    history.undo();
                }
                history.addEntry(new EffectPair(new TimeRange(0, 999), new TimeRange(0, 999)));
                history.addEntry(new EffectPair(new TimeRange(0, 999), new TimeRange(0, 999)));
                history.undo();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        third.setDaemon(true);
        third.start();
        third.join(20000);
        assertFalse("no step is stuck making room", third.isAlive());
        assertTrue(history.canUndo());
        history.setHistorySize(3_000_000_000L); // over 2 GB, read again by the next manager made
        new HistoryManager(WorkspaceManager.getInstance(), WorkspaceManager.getInstance().getPresetManager(), File.createTempFile("history", ".tmp").getPath());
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
        AppStart.all(ask.getWindow().getDecorView(), EditText.class).get(0).setText("Loud");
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

    /** An 8-channel file's effects open their preset screen and join the chain, as on a stereo file. */
    @Test
    public void effectsApplyToAnEightChannelFile() throws Exception {
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        AppStart.addFiles(activity, AppStart.wav(File.createTempFile("eight", ".wav"), 44100, 8, 4410, (f, c) -> 0));
        tap(find("playlist_item_button_tertiary"));
        waitForEditor();
        addEffect(0, () -> { });
        assertEquals(1, ((DetailList) find("contentEditorMonoDetailListEffects")).getRowCount());
    }

    /** A file deleted after it was added opens no editor, and the list stays. */
    @Test
    public void aFileDeletedSinceItWasAddedOpensNoEditor() throws Exception {
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        File gone = AppStart.wav(File.createTempFile("gone", ".wav"), 44100, 2, 4410, (f, c) -> 0);
        AppStart.addFiles(activity, gone);
        Object list = WorkspaceManager.getCurrentScreen();
        assertTrue(gone.delete());
        tap(find("playlist_item_button_tertiary"));
        assertSame(list, WorkspaceManager.getCurrentScreen());
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getName().equals("java.util.TimerThread")) threads.add(t);
        return threads;
    }

    /** The preset list's item of the given name, or null. */
    private static View item(DropDownList list, String name) {
        ViewGroup items = list.getAdapter();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(list.getAdapter().getItemText(i))) return items.getChildAt(i);
        }
        return null;
    }

    /**
     * Opens the app, adds a 2 s stereo 440 Hz tone of amplitude 8000 and taps its row's effects button: the editor
     * shows after the decode.
     */
    private void openEditor() throws Exception {
        if (activity == null) {
            Speaker.peak = 0;
            Speaker.written = 0;
            activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
            AppStart.addFiles(activity, AppStart.wav(File.createTempFile("tone", ".wav"), 44100, 2, 88200,
                    (f, c) -> (int) Math.round(8000 * Math.sin(2 * Math.PI * 440 * f / 44100))));
            entry = ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager((ConverterWorkspace) WorkspaceManager.getMainWorkspace())).get(0);
        }
        tap(find("playlist_item_button_tertiary"));
        waitForEditor();
    }

    private static void waitForEditor() throws Exception {
        for (int i = 0; i < 100 && !WorkspaceManager.getCurrentScreen().getClass().getSimpleName().equals("EditorWorkspace"); i++) {
            settle();
        }
        assertEquals("EditorWorkspace", WorkspaceManager.getCurrentScreen().getClass().getSimpleName());
    }

    /** Starts the editor's preview and waits until it sounds. */
    private void preview() throws Exception {
        long before = Speaker.written;
        touch(find("empty16PlayPauseButton"));
        for (int i = 0; i < 50 && Speaker.written == before; i++) settle();
        assertTrue("the preview plays", Speaker.written > before);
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

    /** Opens the export screen, picks the WAV encoder by its place (its labels are hidden strings), the folder, and starts. */
    private void exportAsWav(File out) {
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3"));
        DropDownList encoders = (DropDownList) find("encodersList");
        for (int i = 0; i < AudioEncoder.getAvailableEncodersInfo().length; i++) {
            if (AudioEncoder.getAvailableEncodersInfo()[i].getName().equals(new BitDepthSettings().getEncoderInfo().getName())) encoders.selectItem(i);
        }
        assertTrue(AppStart.tap(activity, "btnDestination") && AppStart.pick(activity, out.getPath()) && AppStart.tap(activity, "btnStart"));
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
        AppStart.touch(v, 1);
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
