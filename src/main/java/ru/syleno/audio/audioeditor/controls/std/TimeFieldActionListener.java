/*
 * Handles keyboard Done and Next for one field of a TimeCodeEditText; the mode set at construction
 * picks the field: 0 for hours, 1 for minutes, 2 for seconds, and any other value for frames. The
 * action is handled only when a focus listener was supplied. The field text is then normalised to
 * at least two digits, minutes and seconds are capped at 59, and editor.listener receives the
 * editor's current TimeCode before the soft keyboard is hidden. Every action is reported as
 * handled, whether or not anything was done.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.obneza.IndexedTimeListener;
import timecode.TimeCode;

final class TimeFieldActionListener
        implements
            TextView.OnEditorActionListener {
    public final int mode;
    final TimeCodeEditText editor;
    final View.OnFocusChangeListener focusListener;

    public TimeFieldActionListener(final TimeCodeEditText editor,
            final View.OnFocusChangeListener focusListener, int mode) {
        this.mode = mode;
        this.editor = editor;
        this.focusListener = focusListener;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId,
            final KeyEvent event) {
        switch (mode) {
            case 0: {
                // focusListener acts only as a gate here and is never called; a null one turns off
                // all handling of editor actions in this listener.
                if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
                        && (focusListener != null)) {
                    {
                        EditText ed = TimeCodeEditText.getHourEdit(editor);
                        // The hour field is padded before the empty check, so "7" becomes "07" and
                        // "" becomes "00". Hours have no upper cap, and longer text is left as it
                        // is.
                        if (ed.length() == 1) {
                            ed
                                    .setText("0"
                                            + ed.getText().toString());
                        }
                        if (ed.length() == 0) {
                            ed.setText("00");
                        }
                        // editor.listener must be an IndexedTimeListener, or this cast fails. The
                        // TimeCode is read after the text has been normalised, so it reflects the
                        // corrected value.
                        if (editor.listener != null) {
                            final TimeCode timeCode = editor.getTimeCode();
                            ((IndexedTimeListener) editor.listener)
                                    .onTimeChanged(timeCode);
                        }
                    }
                    // The keyboard is hidden using the edited field's window token.
                    final InputMethodManager imm =
                            (InputMethodManager) TimeCodeEditText.getHostContext(editor).getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(TimeCodeEditText.getHourEdit(editor).getWindowToken(),
                            0);
                }
                // Returning true even for other action ids consumes every editor action, so the
                // default IME behaviour, such as moving to the next field, never runs.
                return true;
            }
            case 1: {
                if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
                        && (focusListener != null)) {
                    {
                        final EditText editText = TimeCodeEditText.getMinuteEdit(editor);
                        // The empty case must come first, because parseInt fails on empty text.
                        if (editText.getText().length() == 0) {
                            editText.setText("00");
                        }
                        // Capping comes before padding, so "75" becomes "59" and "5" becomes "05".
                        // parseInt expects digits only.
                        if (Integer.parseInt(editText.getText().toString()) > 59) {
                            editText.setText("59");
                        }
                        if (editText.length() == 1) {
                            editText.setText("0"
                                    + editText.getText().toString());
                        }
                        // Listeners are notified only after the cap and the padding, so they never
                        // receive an out-of-range minute.
                        if (editor.listener != null) {
                            final TimeCode timeCode = editor.getTimeCode();
                            ((IndexedTimeListener) editor.listener)
                                    .onTimeChanged(timeCode);
                        }
                    }
                    final InputMethodManager imm =
                            (InputMethodManager) TimeCodeEditText.getHostContext(editor).getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(TimeCodeEditText.getMinuteEdit(editor).getWindowToken(),
                            0);
                }
                return true;
            }
            case 2: {
                if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
                        && (focusListener != null)) {
                    {
                        // The seconds field follows the same order as minutes: fill an empty
                        // field, cap it at 59, then pad.
                        final EditText editText = TimeCodeEditText.getSecondEdit(editor);
                        if (editText.getText().length() == 0) {
                            editText.setText("00");
                        }
                        // For example, "60" becomes "59" before any listener sees it.
                        if (Integer.parseInt(editText.getText().toString()) > 59) {
                            editText.setText("59");
                        }
                        if (editText.length() == 1) {
                            editText.setText("0"
                                    + editText.getText().toString());
                        }
                        if (editor.listener != null) {
                            final TimeCode timeCode = editor.getTimeCode();
                            ((IndexedTimeListener) editor.listener)
                                    .onTimeChanged(timeCode);
                        }
                    }
                    final InputMethodManager imm =
                            (InputMethodManager) TimeCodeEditText.getHostContext(editor).getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(TimeCodeEditText.getSecondEdit(editor).getWindowToken(),
                            0);
                }
                return true;
            }
            default: {
                if (((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
                        && (focusListener != null)) {
                    {
                        // The frame field is treated like hours: it is padded to two digits, has
                        // no upper cap, and never reaches parseInt.
                        final EditText editText = TimeCodeEditText.getFrameEdit(editor);
                        if (editText.length() == 1) {
                            editText.setText("0"
                                    + editText.getText().toString());
                        }
                        if (editText.length() == 0) {
                            editText.setText("00");
                        }
                        if (editor.listener != null) {
                            final TimeCode timeCode = editor.getTimeCode();
                            ((IndexedTimeListener) editor.listener)
                                    .onTimeChanged(timeCode);
                        }
                    }
                    final InputMethodManager imm =
                            (InputMethodManager) TimeCodeEditText.getHostContext(editor).getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(TimeCodeEditText.getFrameEdit(editor).getWindowToken(),
                            0);
                }
                return true;
            }
        }
    }
}
