package ru.syleno.audio.audioeditor.controls.workspaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.audio.WorkspaceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.AppStart;
import ru.syleno.audio.audioeditor.MainActivity;
import ru.syleno.audio.audioeditor.R;

/** J2 add files, J3 add a folder, J4 remove a row and clear the list, J19 Back: driven from the start through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    private MainActivity activity;
    private ConverterWorkspace workspace;

    @Test
    public void addsOneRowPerSupportedFileAndRefusesOthers() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        add("fab_converter_add_files", wav(dir, "a.wav", 22050, 2), aiff(dir, "c.aiff", 1), text(dir, "notes.txt"));
        assertEquals(2, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertEquals(2, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).size());
        assertRow(0, "a.wav", "WAV / Stereo");
        assertRow(1, "c.aiff", "AIFF / Mono");
    }

    /** The AIFF comes first, so it is the selected file the play panel shows. */
    @Test
    public void addsTheSupportedFilesOfAFolderAndItsSubfolders() throws Exception {
        File dir = Files.createTempDirectory("folder").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        aiff(dir, "a.aiff", 2);
        wav(sub, "b.wav", 22050, 2);
        wav(sub, "c.wav", 8000, 1);
        text(sub, "notes.txt");
        add("fab_converter_add_folder", dir);
        assertEquals(3, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertRow(0, "a.aiff", "AIFF / Stereo");
        assertRow(1, "b.wav", "WAV / Stereo");
        assertRow(2, "c.wav", "WAV / Mono");
    }

    @Test
    public void removesARowFromItsMenuAndClearsTheList() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        add("fab_converter_add_files", wav(dir, "a.wav", 22050, 2), wav(dir, "b.wav", 8000, 1));
        View firstRow = ConverterWorkspace.getPlaylist(workspace).getItem(0).getRootView();
        firstRow.findViewById(R.id.playlist_item_progress).performClick();
        ShadowPopupMenu menu = org.robolectric.Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(3));
        AppStart.idle();
        assertEquals(1, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertRow(0, "b.wav", "WAV / Mono");

        fab().performClick();
        assertTrue(AppStart.tap(activity, "fab_converter_toggle"));
        assertEquals(0, ConverterWorkspace.getPlaylist(workspace).getItemCount());
        assertEquals(0, ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager(workspace)).size());
    }

    @Test
    public void backTwiceOnTheMainScreenExits() {
        open();
        activity.onBackPressed();
        AppStart.idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        AppStart.idle();
        assertTrue(activity.isFinishing());
    }

    private void open() {
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        workspace = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
    }

    /** Adds files or a folder through the add panel's button and the picker, and waits until the app has read them. */
    private void add(String button, File... files) throws Exception {
        open();
        fab().performClick();
        assertTrue(AppStart.tap(activity, button));
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        assertTrue(AppStart.pick(activity, paths));
        // Read, and the wait screen closed (its timer's last tick may come after the reading ends)
        for (int i = 0; i < 100 && (WorkspaceManager.getCurrent() != workspace
                || ConverterWorkspace.getConvertTask(workspace).getState() != ProcessState.DONE); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        AppStart.idle();
    }

    private View fab() {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.forms_layout)).getChildAt(0)).getChildAt(2);
    }

    private void assertRow(int index, String name, String props) {
        View row = ConverterWorkspace.getPlaylist(workspace).getItem(index).getRootView();
        assertEquals(name, ((TextView) row.findViewById(R.id.playlist_item_name)).getText().toString());
        assertEquals(props, ((TextView) row.findViewById(R.id.playlist_item_props)).getText().toString());
    }

    private static File wav(File dir, String name, int rate, int channels) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + 400 * channels).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 400 * channels).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(400 * channels);
        return write(new File(dir, name), b.array());
    }

    /** 44100 Hz, 16 bits, 200 frames of silence; the rate as an 80-bit extended number. */
    private static File aiff(File dir, String name, int channels) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(54 + 400 * channels);
        b.put("FORM".getBytes()).putInt(46 + 400 * channels).put("AIFF".getBytes());
        b.put("COMM".getBytes()).putInt(18).putShort((short) channels).putInt(200).putShort((short) 16)
                .put(new byte[]{0x40, 0x0E, (byte) 0xAC, 0x44, 0, 0, 0, 0, 0, 0});
        b.put("SSND".getBytes()).putInt(8 + 400 * channels).putInt(0).putInt(0);
        return write(new File(dir, name), b.array());
    }

    private static File text(File dir, String name) throws Exception {
        return write(new File(dir, name), "not sound".getBytes());
    }

    private static File write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream o = new FileOutputStream(file)) { o.write(bytes); }
        return file;
    }
}
