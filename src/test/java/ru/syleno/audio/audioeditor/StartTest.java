package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import app.audio.WorkspaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;

/** J1: the app starts and, behind its flavour check, shows the main converter screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void showsTheMainConverterScreen() {
        AppStart.bindOwnService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorkspaceManager host = activity.getController();
        assertNotNull(host);
        AppStart.beginBehindFlavorCheck(host);
        ShadowLooper.idleMainLooper();
        assertTrue(WorkspaceManager.getCurrentScreen() instanceof ConverterWorkspace);
        ViewGroup toolbar = activity.findViewById(R.id.toolbar_holder);
        ViewGroup content = activity.findViewById(R.id.forms_layout);
        assertTrue(toolbar.getChildCount() > 0);
        assertTrue(content.getChildCount() > 0);
        assertTrue(content.getChildAt(0).getVisibility() == View.VISIBLE);
    }
}
