/*
 * Opens the main activity as a launcher start and checks that it has a controller, that the
 * current screen is the converter workspace, and that the toolbar holder and the form layout both
 * got children. The last check finds every DropDown under the toolbar and expects exactly two,
 * each with a drawable on its icon.
 */
package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import app.audio.WorkspaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;

/** The app starts and, behind its flavour check, shows the main converter screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void showsTheMainConverterScreen() {
        MainActivity activity = AppStart.open(new android.content.Intent(android.content.Intent.ACTION_MAIN)).get();
        assertNotNull(activity.getController());
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
        ViewGroup toolbar = activity.findViewById(R.id.toolbar_holder);
        ViewGroup content = activity.findViewById(R.id.forms_layout);
        assertTrue(toolbar.getChildCount() > 0);
        assertTrue(content.getChildCount() > 0);
        // The first child of the form layout must be visible, not just present.
        assertTrue(content.getChildAt(0).getVisibility() == View.VISIBLE);
        // The toolbar's two dropdowns show their icons, though their hints are hidden strings
        java.util.ArrayList<editor.ui.DropDown> dropDowns = AppStart.all(toolbar, editor.ui.DropDown.class);
        assertTrue(dropDowns.size() == 2 && dropDowns.get(0).getIcon().getDrawable() != null && dropDowns.get(1).getIcon().getDrawable() != null);
    }
}
