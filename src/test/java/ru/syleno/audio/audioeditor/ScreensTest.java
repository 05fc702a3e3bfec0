/*
 * Drives three screens of the running app: the help screen, the app-folder warning and the
 * processing dialog a row's effects open. Setup keeps the activity, the controller singleton and
 * the main converter workspace, and each test checks that the current screen comes back to that
 * workspace. Screens are shown through showWorkspace or reached by tapping named views and
 * row-menu entries. After clicks the looper is idled so posted work runs before the checks.
 */
package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import app.audio.WorkspaceManager;
import app.help.HelpScreen;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.workspaces.AppDirWarningScreen;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.ProcessingDialog;

/** Help and tips, the app-folder warning and the processing dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Activity activity;
    private WorkspaceManager host;
    private ConverterWorkspace main;

    @Before
    public void open() {
        // Each test starts from a newly opened main activity.
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        host = WorkspaceManager.getInstance();
        main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
    }

    /** Help opens its links with ACTION_VIEW. */
    @Test
    public void helpOpensItsLinks() {
        // The help screen is what showFileInfo shows in the flavours the start can't choose.
        host.showWorkspace(new HelpScreen(host));
        // The help link starts an ACTION_VIEW activity, which Robolectric records instead of
        // launching, and the screen closes back to main.
        assertTrue(AppStart.tap(activity, "help_button_two"));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertSame(main, WorkspaceManager.getCurrentScreen());
    }

    /** "Understood" on the app-folder warning is remembered and closes it. */
    @Test
    public void appFolderWarningRemembersUnderstood() {
        AppDirWarningScreen warning = new AppDirWarningScreen(host);
        host.showWorkspace(warning);
        ((ViewGroup) warning.getContentView()).getChildAt(2).performClick();
        // The click's effect is posted, so the looper is idled before the stored value is read.
        AppStart.idle();
        // The warning stores its flag as the string "1" under its own key.
        assertEquals("1", host.getStorage().getParam(warning, "knowAboutAppDir"));
        assertSame(main, WorkspaceManager.getCurrentScreen());
    }

    /**
     * A row's effects show a tip over the long decode; Back asks to cancel, yes stops the decode and the editor never
     * opens; no tip shows once tips are disabled.
     */
    @Test
    public void backDuringDecodeAsksAndCancelStopsAndTipsCanBeDisabled() throws Exception {
        // 8000 Hz mono for 8000 · 3600 · 2 = 57,600,000 frames, two hours, so the decode is still
        // running when Back is pressed.
        File wav = AppStart.wav(File.createTempFile("long", ".wav"), 8000, 1, 8000 * 60 * 60 * 2, null);
        wav.deleteOnExit();
        AppStart.addFiles(activity, wav);
        assertTrue(AppStart.tap(activity, "playlist_item_progress") && AppStart.tap(activity, "Add effects..."));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ProcessingDialog);
        // Captured now, before the cancel question replaces it as the latest dialog.
        Dialog tip = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        AppStart.idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 400 · 50 ms = 20 s for the cancelled decode to return to main, idling the
        // looper each round so posted screen changes run.
        for (int i = 0; i < 400 && WorkspaceManager.getCurrentScreen() != main; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertSame(main, WorkspaceManager.getCurrentScreen());
        // A further pause and two seconds of looper time show that no late work opens the editor
        // over the main screen.
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(main, WorkspaceManager.getCurrentScreen());

        // The tip is still open behind the cancelled decode.
        assertTrue(tip.isShowing());
        ((MyCheckBox) tip.findViewById(R.id.checkBoxDisableAllTips)).setChecked(true);
        assertTrue(AppStart.tap(activity, "buttonTipsNext"));
        assertFalse(tip.isShowing());
        // With tips disabled, another row action opens no new dialog, so the latest is still the
        // cancel question.
        assertTrue(AppStart.tap(activity, "playlist_item_progress") && AppStart.tap(activity, "Remove from list"));
        assertSame(ask, ShadowDialog.getLatestDialog());
    }
}
