package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import app.audio.WorkspaceManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.controls.std.PlaylistPlayButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;
import ui.controls.PlayState;

/** Playing a list item in the player panel and the trim range per file, tried from the start. */
@RunWith(RobolectricTestRunner.class)
public class PlayAndTrimTest {
    static final List<Short> written = Collections.synchronizedList(new ArrayList<>());

    @org.junit.Before
    public void silence() {
        written.clear();
        HostAudioTrack.written = written;
    }

    /** A 16-bit stereo 440 Hz tone, the same on both channels, growing louder so that each time is told apart. */
    private static File tone(short[] samples) throws Exception {
        int frames = samples.length / 2;
        for (int f = 0; f < frames; f++) {
            samples[2 * f] = samples[2 * f + 1] = (short) ((3000 + 20000.0 * f / frames) * Math.sin(2 * Math.PI * 440 * f / 44100));
        }
        return AppStart.wav(File.createTempFile("tone", ".wav"), 44100, 2, frames, (f, c) -> samples[2 * f + c]);
    }

    @Test
    public void playsARowInThePlayerPanel() throws Exception {
        Activity a = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        short[] samples = new short[2 * 132300];
        AppStart.addFiles(a, tone(samples));
        PlaylistPlayButton play = a.findViewById(R.id.playlist_item_play_button);
        TextView pos = a.findViewById(R.id.play_panel_position);
        SeekBarHorizontal seek = a.findViewById(R.id.play_panel_seek);
        app.audio.SoundPlayer player = WorkspaceManager.getInstance().getSessionController();
        assertEquals("Pos: 00:00:00", pos.getText().toString());
        AppStart.touch(play, 5);
        AppStart.waitFor(() -> !pos.getText().toString().equals("Pos: 00:00:00"), 15000);
        assertTrue(pos.getText().toString().matches("Pos: 00:00:0[12]"));
        assertTrue(seek.getValue() > 0);
        // the end of the file stops the panel and releases the row's button
        AppStart.waitFor(() -> PlaylistPlayButton.getState(play) == PlayState.PAUSE, 15000);
        assertEquals(samples.length, written.size());
        for (int i = 0; i < samples.length; i++) assertEquals(samples[i], (short) written.get(i));

        // played again, moved on by the slider, then paused
        written.clear();
        AppStart.touch(play, 5);
        AppStart.waitFor(() -> written.size() > 0, 15000);
        AppStart.touch(seek, seek.getWidth() * 0.5f);
        assertTrue(player.getPosition() > 50000);
        AppStart.touch(play, 5);
        AppStart.waitFor(() -> false, 500);
        int count = written.size();
        AppStart.waitFor(() -> false, 500);
        assertEquals(count, written.size());
    }

    /** The player sends a file's frames from the asked offset, and only as many as asked (the trim preview's limit). */
    @Test
    public void playsOnlyTheAskedFrames() throws Exception {
        AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        short[] samples = new short[2 * 20000];
        Uri uri = HostDocuments.uriOf(tone(samples).getPath());
        WorkspaceManager.getInstance().getSessionController().openUri(uri, 0, 1000, 3000, null);
        assertEquals(6000, written.size());
        for (int i = 0; i < 6000; i++) assertEquals(samples[2000 + i], (short) written.get(i));
    }

    /** A buffer at a rate that no output track takes is not played: the player stops after showing the error. */
    @Test
    public void aRateNoTrackTakesIsNotPlayed() throws Exception {
        AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        app.audio.SoundPlayer player = WorkspaceManager.getInstance().getSessionController();
        player.playBuffer(new app.audio2.AudioBuffer(2, 16, 100, 1000), 1f, 8192);
        assertTrue(player.getPlayState() != 3);
    }

    private static String shown(View dialog, int editorId) {
        return dialog.findViewById(editorId).toString();
    }

    @Test
    public void keepsATrimRangeOnTheRow() throws Exception {
        Activity a = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        short[] samples = new short[2 * 441000];
        AppStart.addFiles(a, tone(samples));
        FileEntry task = ConverterMode.TaskManager.getTasks(ConverterWorkspace.getTaskManager((ConverterWorkspace) WorkspaceManager.getMainWorkspace())).get(0);
        View rangeButton = a.findViewById(R.id.playlist_item_button_primary);
        View d = AppStart.enableTrimming(rangeButton);
        // seconds past 59 are taken as 59; a start past the end is put back before the end
        AppStart.typeTime(d, R.id.trimming_start_time, 2, "75");
        assertEquals("00:00:09.99", shown(d, R.id.trimming_start_time));
        AppStart.typeTime(d, R.id.trimming_start_time, 2, "2");
        AppStart.typeTime(d, R.id.trimming_start_time, 3, "");
        AppStart.typeTime(d, R.id.trimming_end_time, 2, "5");
        assertEquals("00:00:02.00", shown(d, R.id.trimming_start_time));
        assertEquals("00:00:05.00", shown(d, R.id.trimming_end_time));
        // the preview plays the range from its start; OK stops it
        AppStart.touch(d.findViewById(R.id.trimming_play_button), 5);
        AppStart.waitFor(() -> written.size() >= 16384, 15000);
        for (int i = 0; i < 16384; i++) assertEquals(samples[2 * 88200 + i], (short) written.get(i));
        d.findViewById(android.R.id.button1).performClick();
        AppStart.idle();
        assertEquals(88200L, task.editState.range.getStart());
        assertEquals(220500L, task.editState.range.getEnd());
        assertTrue(rangeButton.isSelected());
        assertTrue(WorkspaceManager.getInstance().getSessionController().getPlayState() != 3);

        rangeButton.performClick();
        AppStart.idle();
        d = AppStart.trimDialog();
        assertEquals("00:00:02.00", shown(d, R.id.trimming_start_time));
        AppStart.typeTime(d, R.id.trimming_start_time, 2, "3");
        d.findViewById(android.R.id.button3).performClick();
        AppStart.idle();
        assertEquals(88200L, task.editState.range.getStart());
    }
}
