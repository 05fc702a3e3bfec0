/*
 * Forwards each text change in a field to FilenamePatternEditor.onPatternEdited for the owning
 * editor. The before and after callbacks are empty, so onPatternEdited runs once per change, from
 * onTextChanged.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {
    final FilenamePatternEditor owner;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        FilenamePatternEditor.onPatternEdited(this.owner);
    }

    FieldTextWatcher(FilenamePatternEditor editor) {
        this.owner = editor;
    }
}
