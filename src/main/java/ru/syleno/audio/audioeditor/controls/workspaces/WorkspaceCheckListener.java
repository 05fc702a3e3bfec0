/*
 * Routes checkbox toggles to one of three handlers, chosen by an integer code fixed at
 * construction. Code 0 treats the owner as a TagEditor2 and turns the whole tag form on or off.
 * Code 1 enables and dims the cover image. Any other code passes the checked state to the
 * EditorWorkspace owner as its update-suppression flag. The owner's real type must match the code,
 * or the cast throws ClassCastException.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;

import java.util.Set;

import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.MyEditText;
import app.galdalio.MetadataKey;
import app.help.ScreenContent;

final class WorkspaceCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ScreenContent owner;
    // selects which toggle handler this shared listener runs
    public final int kind;

    public WorkspaceCheckListener(ScreenContent panel, int action) {
        this.kind = action;
        this.owner = panel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                TagEditor2 tagEditorPanel2 = (TagEditor2) owner;
                // Each key's checkbox simply follows the master toggle. Its edit field is enabled
                // only when both the master toggle and that key's own checkbox are checked, so
                // master on with the key unchecked leaves the field disabled.
                for (MetadataKey metadataKey : (Set<MetadataKey>) TagEditor2.getCheckBoxes(tagEditorPanel2).keySet()) {
                    ((MyCheckBox) TagEditor2.getCheckBoxes(tagEditorPanel2).get(metadataKey)).setEnabled(isChecked);
                    ((MyEditText) TagEditor2.getEditTexts(tagEditorPanel2).get(metadataKey)).setEnabled(((MyCheckBox) TagEditor2.getCheckBoxes(tagEditorPanel2).get(metadataKey)).isChecked()
                            && isChecked);
                    // The TRACK_COUNT field has no gate of its own here; it is governed by the
                    // TRACK checkbox under the same both-checked rule.
                    if (metadataKey == MetadataKey.TRACK) {
                        ((MyEditText) TagEditor2.getEditTexts(tagEditorPanel2).get(MetadataKey.TRACK_COUNT)).setEnabled(
                                ((MyCheckBox) TagEditor2.getCheckBoxes(tagEditorPanel2).get(metadataKey)).isChecked() && isChecked);
                    }
                    if (metadataKey == MetadataKey.DISC) {
                        ((MyEditText) TagEditor2.getEditTexts(tagEditorPanel2).get(MetadataKey.DISC_COUNT))
                                .setEnabled(((MyCheckBox) TagEditor2.getCheckBoxes(tagEditorPanel2).get(metadataKey)).isChecked() && isChecked);
                    }
                }
                // The cover checkbox only follows the master toggle. Its checked state drives the
                // cover image through code 1, not here.
                TagEditor2.getCoverCheckBox(tagEditorPanel2).setEnabled(isChecked);
                return;
            case 1:
                TagEditor2 tagEditorPanel = (TagEditor2) owner;
                TagEditor2.getCoverImage(tagEditorPanel).setEnabled(isChecked);
                // A checked cover box shows the image at full opacity, and an unchecked one dims
                // it to half, so a disabled cover still stays visible.
                if (isChecked) {
                    TagEditor2.getCoverImage(tagEditorPanel).setAlpha(1.0f);
                } else {
                    TagEditor2.getCoverImage(tagEditorPanel).setAlpha(0.5f);
                }
                return;
            default:
                // Every code other than 0 or 1 lands here, so the owner must then be an
                // EditorWorkspace.
                EditorWorkspace.setSuppressUpdates((EditorWorkspace) owner, isChecked);
        }
    }
}
