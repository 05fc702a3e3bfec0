/*
 * Turns input views on or off when a check box is toggled, and the integer action set at
 * construction picks the effect. Action 0 reads the target as a ThreadCountView and toggles its
 * minimum label, count label and seek bar together. Any other action reads the target as a
 * TagEditor2 and toggles the text field kept under the metadata key.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;

import java.io.Serializable;

import ru.syleno.audio.audioeditor.controls.std.MyEditText;
import app.galdalio.MetadataKey;

final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    /**
     * Only non-zero actions read it, and there it must be a MetadataKey held in the editor's field
     * map. Action 0 ignores it.
     */
    final Serializable key;
    final Object target;

    public CheckedChangeHandler(Object obj, Serializable serializable, int i) {
        this.action = i;
        this.target = obj;
        this.key = serializable;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.action) {
            case 0:
                ThreadCountView threadCountView = (ThreadCountView) this.target;
                threadCountView.minLabel.setEnabled(z);
                threadCountView.countLabel.setEnabled(z);
                threadCountView.countSeekBar.setEnabled(z);
                return;
            default:
                TagEditor2 tagEditor2 = (TagEditor2) this.target;
                ((MyEditText) TagEditor2.getEditTexts(tagEditor2).get((MetadataKey) this.key)).setEnabled(z);
                Serializable serializable = this.key;
                // Track and disc each have a count field that follows the same state, so
                // unchecking track turns off both track and track count.
                if (serializable == MetadataKey.TRACK) {
                    ((MyEditText) TagEditor2.getEditTexts(tagEditor2).get(MetadataKey.TRACK_COUNT)).setEnabled(z);
                }
                if (serializable == MetadataKey.DISC) {
                    ((MyEditText) TagEditor2.getEditTexts(tagEditor2).get(MetadataKey.DISC_COUNT)).setEnabled(z);
                    return;
                }
                return;
        }
    }
}
