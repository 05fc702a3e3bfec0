/*
 * Handles taps that switch a ChannelMixEffect between two modes, keeping the stored mode and the
 * widgets in step. Kind 0 stores modeDefault under modeKey in the effect's extras, dims both
 * labels and both hints to half alpha and disables both gain sliders. Every other kind stores
 * modeOnValue, restores full alpha and enables the sliders, so the two branches exactly undo each
 * other.
 */
package app.equalizer;

import android.view.View;

final class AlphaClickListener implements View.OnClickListener {

    public final int kind;
    final ChannelMixEffect owner;

    public AlphaClickListener(ChannelMixEffect owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Any kind other than 0 lands here, so a listener built with kind 1 or kind 7 behaves
            // the same way.
            default: {
                ChannelMixEffect effect = owner;
                ChannelMixEffect.getExtras(effect).put(ChannelMixEffect.modeKey, ChannelMixEffect.modeOnValue);
                ChannelMixEffect.getTopLabel(effect).setAlpha(1.0f);
                ChannelMixEffect.getBottomLabel(effect).setAlpha(1.0f);
                ChannelMixEffect.getLeftGainSlider(effect).setEnabled(true);
                ChannelMixEffect.getRightGainSlider(effect).setEnabled(true);
                ChannelMixEffect.getLeftHint(effect).setAlpha(1.0f);
                ChannelMixEffect.getRightHint(effect).setAlpha(1.0f);
                break;
            }
            case 0: {
                ChannelMixEffect effect = owner;
                ChannelMixEffect.getExtras(effect).put(ChannelMixEffect.modeKey, ChannelMixEffect.modeDefault);
                ChannelMixEffect.getTopLabel(effect).setAlpha(0.5f);
                ChannelMixEffect.getBottomLabel(effect).setAlpha(0.5f);
                ChannelMixEffect.getLeftGainSlider(effect).setEnabled(false);
                ChannelMixEffect.getRightGainSlider(effect).setEnabled(false);
                ChannelMixEffect.getLeftHint(effect).setAlpha(0.5f);
                ChannelMixEffect.getRightHint(effect).setAlpha(0.5f);
                break;
            }
        }
        return;
    }
}
