/*
 * Click handler for a pair of mode buttons on a DynamicsEffect. Action 0 enables the release bar
 * and dims the attack controls, and any other action does the reverse. Each click also removes one
 * mode key from the effect's values map and stores the other, so the map follows the selected
 * mode.
 */
package app.effects.dynamics;

import android.view.View;

final class ToggleButtonClickListener implements View.OnClickListener {
    public final int action;
    final DynamicsEffect panel;

    public ToggleButtonClickListener(DynamicsEffect dynamicsEffect, int i) {
        this.action = i;
        this.panel = dynamicsEffect;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // A disabled control's label is drawn at half alpha, and the enabled one at full
                // alpha.
                DynamicsEffect.getReleaseBar(this.panel).setEnabled(true);
                DynamicsEffect.getReleaseLabel(this.panel).setAlpha(1.0f);
                DynamicsEffect.getAttackBar(this.panel).setEnabled(false);
                DynamicsEffect.getAttackLabel(this.panel).setAlpha(0.5f);
                // The stored value is read from the bar just enabled, so the map holds a valid
                // value even if that bar is never moved afterwards.
                DynamicsEffect.getValues(this.panel).remove(DynamicsEffect.KEY_MODE_ONE_LEVEL);
                DynamicsEffect.getValues(this.panel).put(DynamicsEffect.KEY_MODE_TWO_LEVEL, Integer.toString(DynamicsEffect.getReleaseBar(this.panel).getValue()));
                return;
            default:
                DynamicsEffect.getAttackBar(this.panel).setEnabled(true);
                DynamicsEffect.getAttackLabel(this.panel).setAlpha(1.0f);
                DynamicsEffect.getReleaseBar(this.panel).setEnabled(false);
                DynamicsEffect.getReleaseLabel(this.panel).setAlpha(0.5f);
                DynamicsEffect.getValues(this.panel).remove(DynamicsEffect.KEY_MODE_TWO_LEVEL);
                DynamicsEffect.getValues(this.panel).put(DynamicsEffect.KEY_MODE_ONE_LEVEL, Integer.toString(DynamicsEffect.getAttackBar(this.panel).getValue()));
                return;
        }
    }
}
