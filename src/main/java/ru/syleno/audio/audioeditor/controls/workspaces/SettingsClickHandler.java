/*
 * Click handler for the settings screen's buttons, chosen by action. Action 0 exports settings to
 * a new JSON document and 1 imports one, each by passing a DetailActionTask with label 6 or 7,
 * which does the writing or reading. Action 2 applies the screen's choices, then either closes the
 * screen or offers a restart. Any other value shows a confirmation dialog.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import java.util.ArrayList;

import app.audio.LanguageFile;
import app.audio.ParamStore;
import app.audio.ToolPanel;
import app.audio.WorkspaceManager;
import app.help.SettingsListener;

final class SettingsClickHandler implements View.OnClickListener {
    /** Selects which settings button this handler serves. */
    public final int action;
    final LocaleSettingsWorkspace settings;

    public SettingsClickHandler(LocaleSettingsWorkspace settingsWorkspace, int action) {
        this.action = action;
        this.settings = settingsWorkspace;
    }

    @Override
    public void onClick(View view) {
        LocaleSettingsWorkspace settings = this.settings;
        switch (this.action) {
            case 0:
                LocaleSettingsWorkspace.getHost(settings).launchCreateDocument(new String[]{"application/json"}, new DetailActionTask(6, this));
                return;
            case 1:
                LocaleSettingsWorkspace.getHost(settings).launchGetContent(new String[]{"application/json"}, new DetailActionTask(7, this));
                return;
            case 2: {
                // Every section panel is shown before the values are read.
                for (ToolPanel panel : (ArrayList<ToolPanel>) LocaleSettingsWorkspace.getSections(settings)) {
                    panel.show();
                }
                ParamStore storage = LocaleSettingsWorkspace.getHost(settings).getStorage();
                // The action button setting is applied only when the screen has that check box,
                // and it goes to the current workspace, cast to ConverterWorkspace.
                if (LocaleSettingsWorkspace.getAutoSaveCheckBox(settings) != null) {
                    SettingsListener controls = WorkspaceManager.getWorkspace();
                    boolean actionButton = LocaleSettingsWorkspace.getAutoSaveCheckBox(settings).isChecked();
                    ((ConverterWorkspace) controls).setActionButtonVisible(actionButton);
                }
                // An empty language selection leaves both the stored language and the loaded
                // strings unchanged.
                if (!LocaleSettingsWorkspace.getLanguageDropDown(settings).getSelectedText().equals("")) {
                    LanguageFile file = (LanguageFile) LocaleSettingsWorkspace.getLanguageDropDown(settings).getSelectedItem();
                    storage.setLanguage(file);
                    LocaleSettingsWorkspace.getLocaleStrings(settings).loadLanguage(file);
                }
                // When the screen is marked refreshing (DetailActionTask.put2 marks it on any
                // control change), the dialog offers RestartTask 0 to reset and relaunch, or
                // RestartTask 1 to close. With no mark, the screen closes at once.
                if (LocaleSettingsWorkspace.isRefreshing(settings)) {
                    LocaleSettingsWorkspace.getHost(settings).showDialog("Settings", LocaleSettingsWorkspace.getLocaleStrings(settings).localize(settings, LocaleSettingsWorkspace.getFooterKey()), 2, 2, new RestartTask(this, 0), new RestartTask(this, 1));
                } else {
                    LocaleSettingsWorkspace.getHost(settings).closeScreen();
                }
                return;
            }
            default:
                // Other actions only ask for confirmation, with WorkspaceTask 10 as the action.
                LocaleSettingsWorkspace.getHost(settings).showDialog("Settings", LocaleSettingsWorkspace.getLocaleStrings(settings).localize(settings, LocaleSettingsWorkspace.getErrorKey()), 2, 2, new WorkspaceTask(10, this), null);
                return;
        }
    }
}
