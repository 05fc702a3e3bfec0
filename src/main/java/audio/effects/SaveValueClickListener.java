/*
 * On click, stores the ControlEffect's current slider value as a decimal string under valueKey in
 * its settings map.
 */
package audio.effects;

import android.view.View;

final class SaveValueClickListener implements View.OnClickListener {

    final ControlEffect owner;

    SaveValueClickListener(ControlEffect owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ControlEffect effect = owner;
        
        ControlEffect.getSettings(effect).put(ControlEffect.valueKey, Integer.toString(ControlEffect.getSlider(effect).getValue()));
    }
}
