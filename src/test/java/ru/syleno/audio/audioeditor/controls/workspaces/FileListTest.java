/*
 * Drives the converter's file list from app start: adding files or a folder, removing a row,
 * clearing the list, adding while the clear fades, and Back on the main and sub screens. open()
 * sets the activity and workspace fields, and addFiles opens before adding, so each test calls one
 * of them first. assertRow checks a row's name and properties texts, and the task manager's list
 * must keep pace with the rows. Test files are built here: plain WAVs through AppStart.wav, a WAV
 * with an appended LIST/INFO chunk, and a minimal AIFF.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.audio.WorkspaceManager;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import playlist.PlaylistView;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.AppStart;
import ru.syleno.audio.audioeditor.MainActivity;
import ru.syleno.audio.audioeditor.R;

/** Adding files, removing a row, clearing the list and Back: driven from the start through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Set by open(); null until a test calls it or addFiles.
     */
    private MainActivity activity;
    private ConverterWorkspace workspace;

    /** The WAV's LIST/INFO tag (title and artist, as ffmpeg writes them) names its row. */
    @Test
    public void addsOneRowPerSupportedFileAndRefusesOthers() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        // Two supported files and a text file in one pick; the text file adds no row and no task.
        addFiles(taggedWav(dir, "a.wav"), aiff(dir, "c.aiff", 1), Files.write(new File(dir, "notes.txt").toPath(), "not sound".getBytes()).toFile());
        assertEquals(2, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertEquals(2, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).size());
        // The tagged WAV's row shows its INAM title, not its file name.
        assertRow(0, "Tone A", "WAV / Stereo");
        View row = ConverterWorkspace.getPlaylist(workspace).getItem(0).getRootView();
        assertEquals("Artist", ((TextView) row.findViewById(R.id.playlist_item_artist)).getText().toString());
        // The AIFF has no tag, so its row shows the file name.
        assertRow(1, "c.aiff", "AIFF / Mono");
    }

    /** The AIFF comes first, so it is the selected file the play panel shows. */
    @Test
    public void addsTheSupportedFilesOfAFolderAndItsSubfolders() throws Exception {
        File dir = Files.createTempDirectory("folder").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        // Only the AIFF is in the top folder; the two WAVs and a text file are in sub.
        aiff(dir, "a.aiff", 2);
        wav(sub, "b.wav", 22050, 2);
        wav(sub, "c.wav", 8000, 1);
        Files.write(new File(sub, "notes.txt").toPath(), "not sound".getBytes());
        open();
        AppStart.add(activity, "fab_converter_add_folder", dir);
        // Files in the subfolder count too; the text file is skipped.
        assertEquals(3, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertRow(0, "a.aiff", "AIFF / Stereo");
        assertRow(1, "b.wav", "WAV / Stereo");
        assertRow(2, "c.wav", "WAV / Mono");
    }

    @Test
    public void removesARowFromItsMenuAndClearsTheList() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        addFiles(wav(dir, "a.wav", 22050, 2), wav(dir, "b.wav", 8000, 1));
        // The first row's menu removes that row, so b.wav moves to index 0.
        assertTrue(AppStart.tap(activity, "playlist_item_progress") && AppStart.tap(activity, "Remove from list"));
        assertEquals(1, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertRow(0, "b.wav", "WAV / Mono");

        // After the toolbar tap, fab_converter_toggle clears every row and every task.
        assertTrue(AppStart.tap(activity, "@0/0/1/0/1/0/2") && AppStart.tap(activity, "fab_converter_toggle"));
        assertEquals(0, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertEquals(0, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).size());
    }

    /** Clearing fades the rows out for 200 ms; a file added before the fade ends keeps its row on screen. */
    @Test
    public void aFileAddedWhileTheClearedListFadesOutIsShown() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        addFiles(wav(dir, "a.wav", 22050, 2));
        File b = wav(dir, "b.wav", 8000, 1);
        View screen = activity.getWindow().getDecorView();
        // Clear, then add at once: clicks without a tap's 300 ms pause, and the looper's clock held until the row is in
        assertTrue(AppStart.tap(activity, "@0/0/1/0/1/0/2"));
        // performClick instead of AppStart.tap, so no 300 ms pause lets the 200 ms fade finish
        // before the add.
        AppStart.find(screen, "fab_converter_toggle").performClick();
        AppStart.find(screen, "fab_converter_add_files").performClick();
        assertTrue(AppStart.pick(activity, b.getPath()));
        PlaylistView list = ConverterWorkspace.getPlaylist(workspace);
        // Waits up to 20 s of wall time for the new row to appear, idling the looper each round.
        for (int i = 0; i < 400 && list.getItemCount() == 0; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        // The add's task must finish and the workspace be current before the fade is run out.
        AppStart.waitFor(() -> ConverterWorkspace.getConvertTask(workspace).getState() == ProcessState.DONE
                && WorkspaceManager.getCurrentScreen() == workspace, 20000);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // past the fade
        assertEquals(1, list.getItemCount());
        assertRow(0, "b.wav", "WAV / Mono");
        View row = list.getItem(0).getRootView();
        // The new row must be the root's only child and fully opaque, so the fade of the cleared
        // rows neither hid nor removed it.
        assertSame("the new row's place on screen", row, PlaylistView.getRoot(list).getChildAt(0));
        assertEquals(1, PlaylistView.getRoot(list).getChildCount());
        assertTrue("the new row is shown", row.isShown() && PlaylistView.getRoot(list).getAlpha() == 1f);
    }

    @Test
    public void backTwiceOnTheMainScreenExits() {
        open();
        activity.onBackPressed();
        AppStart.idle();
        // The first Back on the main screen does not finish the activity; the second one does.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        AppStart.idle();
        assertTrue(activity.isFinishing());
    }

    /** Back closes a screen opened over the main one; while a conversion runs, Back sends the app to the background. */
    @Test
    public void backClosesASubScreenAndSendsAConvertingAppToTheBackground() throws Exception {
        // 8000 · 60 · 20 frames at 8000 Hz mono is twenty minutes, long enough that the conversion
        // is still IN_PROCESS when Back is pressed.
        File wav = AppStart.wav(File.createTempFile("long", ".wav"), 8000, 1, 8000 * 60 * 20, null);
        wav.deleteOnExit();
        addFiles(wav);
        // The listen menu, the toolbar's last drop-down: its first entry is the settings screen
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/5") && AppStart.tap(activity, "@1/0/0/0/0"));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof LocaleSettingsWorkspace);
        activity.onBackPressed();
        AppStart.idle();
        assertSame(workspace, WorkspaceManager.getCurrentScreen());

        File out = Files.createTempDirectory("out").toFile();
        // Index 3 on the main toolbar leads to the destination and start buttons; output goes to a
        // fresh temp folder.
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3") && AppStart.tap(activity, "btnDestination") && AppStart.pick(activity, out.getPath()));
        assertTrue(AppStart.tap(activity, "btnStart"));
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(workspace);
        assertEquals(ProcessState.IN_PROCESS, ConverterMode.TaskManager.getState(service));
        activity.onBackPressed();
        // Stopped right after Back so the long conversion does not run on; the checks below test
        // only what Back did.
        service.stop();
        assertTrue(Shadows.shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        // Waits up to 50 s for the stop to take effect before the partial output is deleted.
        for (int i = 0; i < 1000 && ConverterMode.TaskManager.getState(service) == ProcessState.IN_PROCESS; i++) Thread.sleep(50);
        for (File f : out.listFiles()) f.delete();
    }

    private void open() {
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        workspace = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
    }

    private void addFiles(File... files) throws Exception {
        open();
        AppStart.addFiles(activity, files);
    }

    private void assertRow(int index, String name, String props) {
        View row = ConverterWorkspace.getPlaylist(workspace).getItem(index).getRootView();
        assertEquals(name, ((TextView) row.findViewById(R.id.playlist_item_name)).getText().toString());
        assertEquals(props, ((TextView) row.findViewById(R.id.playlist_item_props)).getText().toString());
    }

    private static File wav(File dir, String name, int rate, int channels) throws Exception {
        return AppStart.wav(new File(dir, name), rate, channels, 200, null);
    }

    /** A stereo WAV with a LIST/INFO chunk after its samples: INAM and IART, each value ending in NUL. */
    private static File taggedWav(File dir, String name) throws Exception {
        // 44 bytes: the 12-byte LIST header ("LIST", size 36 = 44 - 8, "INFO") and two 16-byte
        // subchunks, little-endian like all RIFF sizes.
        ByteBuffer b = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("LIST".getBytes()).putInt(36).put("INFO".getBytes());
        // Each value is 7 bytes with its NUL, and the size field says 7, but 8 are written: the
        // extra NUL pads the odd-sized chunk to an even length, as RIFF requires.
        b.put("INAM".getBytes()).putInt(7).put("Tone A\0\0".getBytes()).put("IART".getBytes()).putInt(7).put("Artist\0\0".getBytes());
        File f = wav(dir, name, 22050, 2);
        // The chunk goes after the samples AppStart.wav wrote.
        Files.write(f.toPath(), b.array(), java.nio.file.StandardOpenOption.APPEND);
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "rw")) {
            raf.seek(4);
            // The RIFF size at offset 4 must now cover the appended chunk: the file length minus
            // the 8-byte header. RandomAccessFile writes big-endian, so the int is byte-reversed
            // to little-endian.
            raf.writeInt(Integer.reverseBytes((int) raf.length() - 8));
        }
        return f;
    }

    /** 44100 Hz, 16 bits, 200 frames of silence; the rate as an 80-bit extended number. */
    private static File aiff(File dir, String name, int channels) throws Exception {
        // 54 bytes of headers (FORM 12, COMM 26, SSND header 16), plus 200 frames · 2 bytes ·
        // channels = 400 · channels bytes of data, left as zeros.
        ByteBuffer b = ByteBuffer.allocate(54 + 400 * channels);
        // ByteBuffer is big-endian by default, as AIFF needs; the FORM size is the total minus its
        // own 8-byte header.
        b.put("FORM".getBytes()).putInt(46 + 400 * channels).put("AIFF".getBytes());
        b.put("COMM".getBytes()).putInt(18).putShort((short) channels).putInt(200).putShort((short) 16)
                .put(new byte[]{0x40, 0x0E, (byte) 0xAC, 0x44, 0, 0, 0, 0, 0, 0});
        // The SSND size counts its offset and block-size words, both 0, plus the sample data.
        b.put("SSND".getBytes()).putInt(8 + 400 * channels).putInt(0).putInt(0);
        return Files.write(new File(dir, name).toPath(), b.array()).toFile();
    }
}
