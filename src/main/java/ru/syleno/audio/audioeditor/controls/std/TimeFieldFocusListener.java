/*
 * Normalises a TimeCodeEditText field when it loses focus and reports the resulting TimeCode to
 * editor.listener, which must be an IndexedTimeListener. In mode 0 an empty field becomes "00",
 * values above 59 become "59", and single digits are zero-padded, in that order. Any other mode
 * only pads and fills an empty field, with no cap. The field is the view passed in, not one looked
 * up from the editor.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.view.View;
import android.widget.EditText;

import app.obneza.IndexedTimeListener;
import timecode.TimeCode;

final class TimeFieldFocusListener
    implements View.OnFocusChangeListener {
    public final int mode;
    final TimeCodeEditText editor;

    public TimeFieldFocusListener(final TimeCodeEditText editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (mode) {
            case 0: {
                // Gaining focus changes nothing; only focus loss normalises the field and notifies
                // the listener.
                if (!hasFocus) {
                    final EditText editText = (EditText) view;
                    if (editText.getText().length() == 0) {
                        editText.setText("00");
                    }
                    // The empty check above keeps parseInt away from empty text; "90" becomes
                    // "59", and "4" is later padded to "04".
                    if (Integer.parseInt(editText.getText().toString()) > 59) {
                        editText.setText("59");
                    }
                    if (editText.length() == 1) {
                        editText.setText("0" + editText.getText().toString());
                    }
                    if (editor.listener != null) {
                        final TimeCode timeCode = editor.getTimeCode();
                        ((IndexedTimeListener) editor.listener).onTimeChanged(timeCode);
                    }
                }
                break;
            }
            default: {
                if (!hasFocus) {
                    EditText ed = (EditText) view;
                    // Padding runs before the empty check, so "3" becomes "03" and "" becomes
                    // "00". Larger values pass through without a cap.
                    if (ed.length() == 1) {
                        ed
                                .setText("0"
                                        + ed.getText().toString());
                    }
                    if (ed.length() == 0) {
                        ed.setText("00");
                    }
                    if (editor.listener != null) {
                        final TimeCode timeCode = editor.getTimeCode();
                        ((IndexedTimeListener) editor.listener).onTimeChanged(timeCode);
                    }
                }
                return;
            }
        }
    }
}
