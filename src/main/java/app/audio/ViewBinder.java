/*
 * Binds a settings panel to one of two targets, chosen by the constructor: kind 0 pairs a
 * HistoryManager with an EffectControlsView, and kind 1 pairs a SoundPlayer with a SliderRow.
 * getView loads localized labels and the target's current values into the controls. show writes
 * the control state back to the target, and hide resets the controls from the target's default
 * parameters. Each method switches on kind, and any kind other than 0 takes the SoundPlayer
 * branch.
 */
package app.audio;

import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ViewBinder implements ToolPanel {
    public final int kind;
    final Object target;
    /**
     * Holds an EffectControlsView or a SliderRow depending on kind; the casts in every method rely
     * on that pairing.
     */
    private Object holder;

    public ViewBinder(HistoryManager manager) {
        kind = 0;
        target = manager;
        holder = new EffectControlsView();
    }

    public ViewBinder(SoundPlayer player) {
        kind = 1;
        target = player;
        holder = new SliderRow(WorkspaceManager.getHostContext());
    }

    @Override
    public final void show() {
        Object obj = target;
        switch (kind) {
            case 0:
                HistoryManager manager = (HistoryManager) obj;
                manager.setEnabled(((EffectControlsView) holder).isChecked());
                // The slider position times 100000000 becomes the history size.
                manager.setHistorySize(((EffectControlsView) holder).getValue());
                return;
            default:
                SoundPlayer player = (SoundPlayer) obj;
                player.setDownmixStereo(((SliderRow) holder).checkBox.isChecked());
                return;
        }
    }

    @Override
    public final void hide() {
        Object obj = target;
        switch (kind) {
            case 0:
                Map params = ((HistoryManager) obj).getDefaultParams();
                int mode = HistoryManager.DEFAULT_MODE;
                // The cast assumes getDefaultParams returns a HashMap here; isEnabled counts as
                // checked only when it is exactly 1.
                String enabled = (String) ((HashMap) params).get("isEnabled");
                if (enabled != null) {
                    ((EffectControlsView) holder).setChecked(enabled.equals("1"));
                }
                String size = (String) ((HashMap) params).get("historySize");
                if (size != null) {
                    // historySize must be a decimal long or parseLong throws
                    // NumberFormatException; a value of 400000000 sets the slider to 4.
                    long value = Long.parseLong(size);
                    ((EffectControlsView) holder).setValue(value);
                }
                return;
            default:
                Map params1 = ((SoundPlayer) obj).getDefaultParams();
                // Leaves the check box as it is when the key is absent; reading the value requires
                // the map to be a LinkedHashMap.
                if (params1.containsKey("downmix_multichannel_to_stereo")) {
                    ((SliderRow) holder).checkBox.setChecked(((LinkedHashMap) params1).get("downmix_multichannel_to_stereo").equals("1"));
                }
                return;
        }
    }

    @Override
    public final View getView() {
        Object obj = target;
        switch (kind) {
            case 0:
                // The title and value texts come from the manager's message labels in its
                // settings, and the check box text comes from its menu labels.
                EffectControlsView.getTitleView((EffectControlsView) holder).setText(HistoryManager.getSettings((HistoryManager) obj).getMessageLabel((HistoryManager) obj, HistoryManager.getPrimaryKey()));
                EffectControlsView.getValueView((EffectControlsView) holder).setText(HistoryManager.getSettings((HistoryManager) obj).getMessageLabel((HistoryManager) obj, HistoryManager.getSecondaryKey()));
                EffectControlsView.getCheckBox((EffectControlsView) holder).setText(HistoryManager.getSettings((HistoryManager) obj).getMenuLabel((HistoryManager) obj, HistoryManager.getTertiaryKey()));
                ((EffectControlsView) holder).setChecked(HistoryManager.getEnabled((HistoryManager) obj));
                ((EffectControlsView) holder).setValue(HistoryManager.getHistorySize((HistoryManager) obj));
                return ((EffectControlsView) holder).view;
            default:
                LocalizationManager lm = WorkspaceManager.getInstance().getLocalizer();
                ((SliderRow) holder).label.setText(lm.getMessageLabel((SoundPlayer) obj, SoundPlayer.getDefaultKey()));
                ((SliderRow) holder).checkBox.setText(lm.getMenuLabel((SoundPlayer) obj, SoundPlayer.getDefaultValue()));
                ((SliderRow) holder).checkBox.setChecked(((SoundPlayer) obj).isDownmixStereo());
                // SliderRow is itself the View returned for kind 1.
                return (SliderRow) holder;
        }
    }
}
