/*
 * Serves two owner types. onValueChanged treats the owner as a ProgressEffectPanel, showing the
 * value with a percent sign and caching it under percentKey. onPageSelected treats it as a
 * ControlEffect and shows its slider value the same way. Each method casts owner, so it throws
 * ClassCastException when given the other type.
 */
package audio.effects;

import java.util.HashMap;
import java.util.Map;

import pager.listener.PageSelectionListener;
import ui.controls.IntValueListener;

final class ValueLabelUpdater implements PageSelectionListener, IntValueListener {

    final Object owner;

    public ValueLabelUpdater(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int i) {
        String valueStr = Integer.toString(i);
        ProgressEffectPanel effect = (ProgressEffectPanel) owner;
        ProgressEffectPanel.getValueLabel(effect).setText(valueStr + "%");
        Map params = ProgressEffectPanel.getCachedParams(effect);
        String key = ProgressEffectPanel.percentKey;
        ((HashMap) params).put(key, valueStr);
    }

    @Override
    public final void onPageSelected(int i) {
        ControlEffect effect = (ControlEffect) owner;
        
        ControlEffect.getValueLabel(effect).setText(
                Integer.toString(ControlEffect.getSlider(effect).getValue())
                        + "%");
    }

}
