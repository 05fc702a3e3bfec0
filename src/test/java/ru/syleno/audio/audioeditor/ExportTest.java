package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import app.audio.WorkspaceManager;
import app.audio.settings.AudioEncoder;
import app.audio.settings.BitDepthSettings;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.controls.std.ProgressCircleButton;
import ru.syleno.audio.audioeditor.controls.std.TabContainer;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DirSelectionView;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.MultifileExportWorkspace;
import ui.controls.ItemStatus;

/** The list is converted into a picked folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void convertsTheListIntoAFolder() throws Exception {
        File out = Files.createTempDirectory("out").toFile();
        MainActivity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        AppStart.addFiles(activity, taggedWav("Ann", "One", 441000), taggedWav("Bob", "Two", 4410));
        View root = activity.getWindow().getDecorView();
        ConverterWorkspace ws = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(ws);
        // Ann's 10 s file keeps the range 00:02.000-00:05.000 from its row's trim dialog
        View trim = AppStart.enableTrimming(activity.findViewById(R.id.playlist_item_button_primary));
        AppStart.typeTime(trim, R.id.trimming_start_time, 2, "2");
        AppStart.typeTime(trim, R.id.trimming_end_time, 2, "5");
        trim.findViewById(android.R.id.button1).performClick();
        MultifileExportWorkspace export = exportAsWav(activity, out);
        awaitBatch(service);

        assertEquals(ProcessState.DONE, ConverterMode.TaskManager.getState(service));
        assertResampledTone(new File(out, "Ann - One.wav"), 66150);
        assertResampledTone(new File(out, "Bob - Two.wav"), 2205);
        ArrayList<ProgressCircleButton> rows = AppStart.all(root, ProgressCircleButton.class);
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
        MultifileExportWorkspace again = openExport(activity);
        assertTrue(again != export);
        assertEquals(new BitDepthSettings().getEncoderInfo().getName(), again.getSavedEncoder());
        assertEquals(HostDocuments.uriOf(out.getPath()),
                ((DirSelectionView) again.getEmptyView().findViewById(R.id.btnDestination)).getSelectedUri());
        assertEquals("%artist% - %title%", namesTab(again).getText().toString());
    }

    @Test
    public void aRowStoppedDuringItsConversionShowsStopped() throws Exception {
        MainActivity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        AppStart.addFiles(activity, taggedWav("Ann", "One", 4410));
        View root = activity.getWindow().getDecorView();
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager((ConverterWorkspace) WorkspaceManager.getMainWorkspace());
        HostDocuments.hold = new java.util.concurrent.CountDownLatch(1); // the output file waits to be made
        try {
            exportAsWav(activity, Files.createTempDirectory("out").toFile());
            AppStart.waitFor(() -> !AppStart.all(root, ProgressCircleButton.class).isEmpty()
                    && AppStart.all(root, ProgressCircleButton.class).get(0).state() == ItemStatus.PROGRESS, 20000);
            rowMenu(AppStart.all(root, ProgressCircleButton.class).get(0), 0);
        } finally {
            HostDocuments.hold.countDown();
            HostDocuments.hold = null;
        }
        awaitBatch(service);
        assertEquals(10, ConverterMode.TaskManager.getTasks(service).get(0).status);
        assertEquals(ItemStatus.STOPPED, AppStart.all(root, ProgressCircleButton.class).get(0).state());
    }

    @Test
    public void aTrimmedRowKeepsExactlyItsRangeOfSamples() throws Exception {
        // A 1 s stereo ramp at the export's 22050 Hz: each sample's value is its frame's index
        File out = Files.createTempDirectory("out").toFile();
        MainActivity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        AppStart.addFiles(activity, AppStart.wav(File.createTempFile("ramp", ".wav"), 22050, 2, 22050, (f, c) -> f));
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager((ConverterWorkspace) WorkspaceManager.getMainWorkspace());
        // the row keeps 00:00.10-00:00.50, frames 2205 to 11025 with both ends in
        View trim = AppStart.enableTrimming(activity.findViewById(R.id.playlist_item_button_primary));
        AppStart.typeTime(trim, R.id.trimming_start_time, 3, "10");
        AppStart.typeTime(trim, R.id.trimming_end_time, 2, "0");
        AppStart.typeTime(trim, R.id.trimming_end_time, 3, "50");
        trim.findViewById(android.R.id.button1).performClick();
        exportAsWav(activity, out);
        awaitBatch(service);

        assertEquals(ProcessState.DONE, ConverterMode.TaskManager.getState(service));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.listFiles()[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int frames = b.getInt(40) / 4;
        assertEquals(11025 - 2205 + 1, frames);
        assertEquals("first sample", 2205, b.getShort(44));
        assertEquals("last sample", 11025, b.getShort(44 + (frames - 1) * 4));
    }

    /** Picks WAV 16-bit 22050 Hz, names by artist - title and the given folder on the export screen, and starts. */
    private static MultifileExportWorkspace exportAsWav(MainActivity activity, File out) throws Exception {
        MultifileExportWorkspace export = openExport(activity);
        // The encoder list's labels are hidden strings: the WAV encoder is picked by its place in the list
        String wav = new BitDepthSettings().getEncoderInfo().getName();
        DropDownList encoders = (DropDownList) export.getContentView().findViewById(R.id.encodersList);
        for (int i = 0; i < AudioEncoder.getAvailableEncodersInfo().length; i++) {
            if (AudioEncoder.getAvailableEncodersInfo()[i].getName().equals(wav)) encoders.selectItem(i);
        }
        ((DropDownList) export.getContentView().findViewById(R.id.comboSampleRate)).selectItem(3);
        ((ru.syleno.audio.audioeditor.controls.std.MyRadioButton) export.getContentView().findViewById(R.id.radio16)).setChecked(true);
        EditText pattern = namesTab(export);
        assertTrue(AppStart.tap(activity, "By pattern"));
        pattern.setText("%artist% - %title%");
        assertTrue(AppStart.tap(activity, "btnDestination") && AppStart.pick(activity, out.getPath()));
        assertTrue(AppStart.tap(activity, "btnStart"));
        return export;
    }

    /** Opens the export screen by the toolbar's start button (its label is a hidden string: found by its place). */
    private static MultifileExportWorkspace openExport(MainActivity activity) {
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3"));
        return (MultifileExportWorkspace) WorkspaceManager.getCurrentScreen();
    }

    /** Taps the export screen's second tab (file names, drawn on its strip) and gives its pattern field. */
    private static EditText namesTab(MultifileExportWorkspace export) throws Exception {
        View strip = AppStart.all(export.getContentView(), TabContainer.class).get(0).getChildAt(0);
        for (int x = 0; x < strip.getWidth() && AppStart.find(export.getContentView(), "By pattern") == null; x += 8) {
            AppStart.touch(strip, x);
        }
        return AppStart.all((View) AppStart.find(export.getContentView(), "By pattern").getParent(), EditText.class).get(0);
    }

    /** Taps the row's state button and picks the given item of the menu it pops up. */
    private static void rowMenu(ProgressCircleButton row, int item) throws InterruptedException {
        row.performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        AppStart.waitFor(() -> false, 50);
    }

    private static void awaitBatch(ConverterMode.TaskManager service) throws InterruptedException {
        AppStart.waitFor(() -> ConverterMode.TaskManager.getState(service) != ProcessState.IN_PROCESS, 60000);
        AppStart.waitFor(() -> false, 2000); // the screen's last poll of the rows
    }

    /** A 16-bit stereo WAV at 22050 Hz holding the source's 441 Hz tone for the given frames: resampled, not relabelled. */
    private static void assertResampledTone(File f, int want) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(22050, b.getInt(24));
        assertEquals(16, b.getShort(34));
        int frames = b.getInt(40) / 4;
        assertTrue("frames " + frames, frames > want - 200 && frames <= want + 1);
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

    /** The given frames of a 441 Hz stereo tone at 44.1 kHz, tagged with the artist and title. */
    private static File taggedWav(String artist, String title, int frames) throws Exception {
        File file = AppStart.wav(File.createTempFile("src", ".wav"), 44100, 2, frames,
                (f, c) -> (int) (8000 * Math.sin(2 * Math.PI * 441 * f / 44100)));
        AudioFile af = AudioFileIO.read(file);
        af.getTagOrCreateAndSetDefault().setField(FieldKey.ARTIST, artist);
        af.getTag().setField(FieldKey.TITLE, title);
        af.commit();
        return file;
    }
}
