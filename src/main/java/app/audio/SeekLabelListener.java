/*
 * Refreshes an EffectControlsView's range label when an integer changes. The value divided by 10f
 * (25 becomes 2.5) is the format argument, a space follows, and FormatUtils then receives the
 * host's localizer, a default key, the builder and the range view.
 */
package app.audio;

import android.widget.TextView;

import app.help.FormatUtils;
import ui.controls.IntValueListener;

final class SeekLabelListener implements IntValueListener {
    /**
     * Held as Object and cast to EffectControlsView on every change.
     */
    final Object target;

    public SeekLabelListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onValueChanged(int value) {
        EffectControlsView host = (EffectControlsView)target;
        TextView rangeView = EffectControlsView.getRangeView(host);
        StringBuilder builder = (new StringBuilder()).append(String.format("", value / 10f)).append(" ");
        FormatUtils.appendLocalized(EffectControlsView.getHost(host).getLocalizer(),
                LocalizationManager.defaultKeyAB, builder, rangeView);
    }
}
