/*
 * Drives the settings screen, opened from the toolbar's listen menu, through apply, export, a
 * refused import and reset. It also checks that a deleted language file can be applied while the
 * app goes on. Toolbar buttons and menu entries are reached by AppStart.tap with a path of child
 * indexes; the inline comments name the indexes. Changes are checked both on the task manager's
 * live thread count and in the parameter store, which store() fetches again on each call.
 */
package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import app.audio.LanguageFile;
import app.audio.WorkspaceManager;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.LocaleSettingsWorkspace;

/** The settings screen from the main toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void appliesExportsRefusesForeignAndResets() throws Exception {
        Activity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        ConverterWorkspace main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        // The listen menu, the toolbar's last drop-down: its first entry is the settings screen.
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/5") && AppStart.tap(activity, "@1/0/0/0/0"));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof LocaleSettingsWorkspace);
        // The form's controls are set directly; the 2 given to the seek bar is the value the
        // thread-count checks expect after apply.
        View screen = activity.findViewById(R.id.forms_layout);
        ((MyCheckBox) screen.findViewById(R.id.enableCheckbox)).setChecked(true);
        ((SeekBarHorizontal) screen.findViewById(R.id.seekbar)).setValue(2);
        ((MyCheckBox) screen.findViewById(R.id.autoSaveCheck)).setChecked(false);
        activity.findViewById(R.id.languageDropDown).performClick();
        // The language list is a popup, found as the application's latest popup window; its first
        // entry is clicked, then the popup is closed by hand.
        PopupWindow languages = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) languages.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        languages.dismiss();
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/2")); // the toolbar's apply (0 back, 2 apply, 4 reset)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Apply asks for confirmation; after the positive click the looper is idled so the restart
        // intent is recorded.
        AppStart.idle();
        Intent restart = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The thread count is live on the task manager and also stored, as the string "2".
        assertEquals(2, ConverterWorkspace.getTaskManager(main).threadCount);
        assertEquals("2", store().getStringParam(main, ConverterWorkspace.getThreadCountKey(main)));
        assertFalse(main.isActionButtonVisible());

        File out = File.createTempFile("settings", ".json");
        // Tapping the view named apply, then picking a path, writes the settings as JSON to that
        // file.
        assertTrue(AppStart.tap(activity, "apply") && AppStart.pick(activity, out.getPath()));
        String exported = new String(Files.readAllBytes(out.toPath()), "utf-8");
        // The export names this app as a quoted JSON string, unlike the foreign file below, whose
        // app is "Other".
        assertTrue(exported, exported.contains("\"" + activity.getString(R.string.app_name) + "\""));

        File foreign = File.createTempFile("other", ".json");
        // JSON from another app, which the import must refuse.
        Files.write(foreign.toPath(), new JSONObject().put("app", "Other").put("version", 1).toString().getBytes("utf-8"));
        // The view named cancel, then a pick, imports from the foreign file.
        assertTrue(AppStart.tap(activity, "cancel") && AppStart.pick(activity, foreign.getPath()));
        // The refusal shows a dialog, and the thread count stays 2.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ConverterWorkspace.getTaskManager(main).threadCount);

        // Reset, index 4, also asks for confirmation.
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/4"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // After reset the thread count is the processor count, both stored and shown in the value
        // label.
        String cores = Integer.toString(Runtime.getRuntime().availableProcessors());
        assertEquals(cores, store().getStringParam(main, ConverterWorkspace.getThreadCountKey(main)));
        assertEquals(cores, ((android.widget.TextView) activity.findViewById(R.id.valueLabel)).getText().toString());
    }

    @Test
    public void appliesDeletedLanguageFileWithoutCrash() throws Exception {
        Activity activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/5") && AppStart.tap(activity, "@1/0/0/0/0"));
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof LocaleSettingsWorkspace);
        // The user's own language file is chosen, then deleted before it is applied.
        File file = File.createTempFile("language", ".json");
        // Deleted right after it is created, so the path names no file.
        assertTrue(file.delete());
        LanguageFile language = new LanguageFile(file.getPath());
        // Applied as the settings' apply does: stored, then loaded into the live strings.
        store().setLanguage(language);
        WorkspaceManager.getInstance().getLocalizationManager().setLanguage(language);
        // The app goes on: the settings screen closes to the main screen.
        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/0")); // the toolbar's back
        AppStart.idle();
        // After the missing language is applied, Back still returns to the converter screen.
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
    }

    private app.audio.ParamStore store() {
        return WorkspaceManager.getInstance().getStorage();
    }
}
