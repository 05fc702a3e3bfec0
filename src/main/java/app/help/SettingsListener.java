package app.help;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import app.audio.PanelProvider;
import editor.ui.Toolbar;

/**
 * The main workspace: the screen the app starts with and returns to, whose pages make the
 * settings. It is shown as any other screen: its toolbar, root view and current bottom view take
 * the places of a screen's presenter, content and empty view, and Back on it is its own
 * onBackPressed.
 */
public interface SettingsListener extends ScreenContent {

    Toolbar getToolbar();

    View getRootView();

    View getCurrentView();

    void onBackPressed();

    /**
     * @return the modules whose panels make the settings pages
     */
    List<PanelProvider> getPages();

    @Override
    default Toolbar getPresenter() {
        return getToolbar();
    }

    @Override
    default View getContentView() {
        return getRootView();
    }

    @Override
    default View getEmptyView() {
        return getCurrentView();
    }

    @Override
    default void refresh() {
        onBackPressed();
    }

    /**
     * The main workspace keeps no state of its own across a recreation of the activity
     */
    default void restoreInstanceState(Bundle state) {
    }

    default void saveInstanceState(Bundle state) {
    }
}
