/*
 * Contract for a screen's parts: its toolbar, content view, empty view and a refresh hook, with
 * implementations required to be Serializable.
 */
package app.help;

import android.view.View;

import editor.ui.Toolbar;

import java.io.Serializable;

public interface ScreenContent extends Serializable {

    Toolbar getPresenter();
    View getContentView();
    View getEmptyView();
    void refresh();
}
