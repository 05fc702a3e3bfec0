/*
 * One checked-change listener serving two targets, chosen by kind. Kind 0 passes the button and
 * the state to Chip.b for the target Chip, and any other kind passes the state to
 * ObneZaDialog.setControlsEnabled. target must match the type its kind casts to, or the cast
 * throws ClassCastException.
 */
package compat2;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import app.obneza.ObneZaDialog;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0:
                Chip.b((Chip) target, compoundButton, checked);
                break;
            default:
                ObneZaDialog.setControlsEnabled((ObneZaDialog) target, checked);
                break;
        }
    }
}
