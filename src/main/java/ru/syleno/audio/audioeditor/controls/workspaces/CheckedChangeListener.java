/*
 * Turns a compound button's checked change into a static call on its FilenamePatternEditor, with
 * the handler chosen by a mode fixed at construction.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FilenamePatternEditor owner;

    public CheckedChangeListener(FilenamePatternEditor owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mode 0 goes to onPrimaryToggle; every other mode value, not only 1, goes to
        // onSecondaryToggle.
        switch (this.mode) {
            case 0:
                FilenamePatternEditor.onPrimaryToggle(this.owner, isChecked);
                break;
            default:
                FilenamePatternEditor.onSecondaryToggle(this.owner, isChecked);
                break;
        }
    }
}
