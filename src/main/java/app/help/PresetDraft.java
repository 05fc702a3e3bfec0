package app.help;

import android.view.View;
import android.widget.EditText;

import app.audio.WorkspaceManager;

/**
 * The name of a preset being entered in a dialog
 */
public final class PresetDraft {

    /**
     * The field the name is typed in
     */
    private final EditText nameField;

    public PresetDraft(String initialName) {
        nameField = new EditText(WorkspaceManager.getHostContext());
        nameField.setSingleLine(true);
        nameField.setText(initialName);
    }

    public View getView() {
        return nameField;
    }

    public String getName() {
        return nameField.getText().toString();
    }
}
