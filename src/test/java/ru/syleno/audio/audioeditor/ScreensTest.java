package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import app.audio.WorkspaceManager;
import app.help.HelpScreen;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.workspaces.AppDirWarningScreen;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.FileEntry;
import ru.syleno.audio.audioeditor.controls.workspaces.ProcessingDialog;

/** J16 help and tips, J17 app-folder warning, J18 processing dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Activity activity;
    private WorkspaceManager host;
    private ConverterWorkspace main;

    @Before
    public void open() {
        WorkspaceManager.setMainWorkspace(null);
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        host = WorkspaceManager.getInstance();
        main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
    }

    /** The main screen is kept in a static field: the next test starts the app afresh. */
    @After
    public void close() {
        WorkspaceManager.setMainWorkspace(null);
    }

    /** Help opens its links with ACTION_VIEW; a tip is shown once, and none once tips are disabled. */
    @Test
    public void helpLinksAndTips() {
        // The help screen is what showFileInfo shows in the flavours the start can't choose.
        host.showWorkspace(new HelpScreen(host));
        assertTrue(AppStart.tap(activity, "help_button_two"));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertSame(main, WorkspaceManager.getCurrentScreen());

        // The tip a row's tag editor opens with (TaskActionHandler 0).
        host.showImageChooser(main, Arrays.asList(ConverterWorkspace.getAudioMimeType()));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ((MyCheckBox) tip.findViewById(R.id.checkBoxDisableAllTips)).setChecked(true);
        tip.findViewById(R.id.buttonTipsNext).performClick();
        AppStart.idle();
        assertFalse(tip.isShowing());
        host.showImageChooser(main, Arrays.asList(ConverterWorkspace.getMimeType()));
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    /** "Understood" on the app-folder warning is remembered and closes it. */
    @Test
    public void appFolderWarningRemembersUnderstood() {
        AppDirWarningScreen warning = new AppDirWarningScreen(host);
        host.showWorkspace(warning);
        ((ViewGroup) warning.getContentView()).getChildAt(2).performClick();
        AppStart.idle();
        assertEquals("1", host.getStorage().getParam(warning, "knowAboutAppDir"));
        assertSame(main, WorkspaceManager.getCurrentScreen());
    }

    /** During a long decode Back asks to cancel; yes stops the decode, and the editor never opens. */
    @Test
    public void backDuringDecodeAsksAndCancelStops() throws Exception {
        File wav = File.createTempFile("long", ".wav");
        wav.deleteOnExit();
        int frames = 8000 * 60 * 20;
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(frames * 2);
            out.write(h.array());
            out.setLength(44 + frames * 2L);
        }
        FileEntry entry = ConverterWorkspace.getTaskManager(main).addTask(Uri.fromFile(wav), 0, wav.getName());
        ConverterWorkspace.showFileInfo(main, entry);
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ProcessingDialog);

        activity.onBackPressed();
        AppStart.idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertSame(main, WorkspaceManager.getCurrentScreen());
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(main, WorkspaceManager.getCurrentScreen());
    }
}
