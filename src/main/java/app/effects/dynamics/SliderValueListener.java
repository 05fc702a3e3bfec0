/*
 * Keeps an EqualizerPanel in step while one band's slider moves. It stores the value as a string
 * under bandKeyPrefix plus the band index, passes it to the peak editor as that channel's gain,
 * and refreshes the band's value label.
 */
package app.effects.dynamics;

import app.audio.LocalizationManager;

import app.help.FormatUtils;

import android.widget.TextView;

import java.util.HashMap;

import ui.controls.IntValueListener;

final class SliderValueListener implements IntValueListener {
   final EqualizerPanel owner;
   final int index;

   SliderValueListener(EqualizerPanel owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public final void onValueChanged(int value) {
      EqualizerPanel owner = this.owner;
      EqualizerPanel.getPresetValues(owner)
         .put(EqualizerPanel.bandKeyPrefix + Integer.toString(this.index), Integer.toString(value));
      EqualizerPanel.getPeakEditor(owner).setChannelGain(this.index, value);
      TextView valueLabel = EqualizerPanel.getBandValueLabels(owner)[this.index];
      // The builder holds the value followed by a space, which FormatUtils receives together with
      // the localizer and defaultKeyAC to fill the label.
      StringBuilder text = (new StringBuilder()).append(Integer.toString(value)).append(" ");
      FormatUtils.setLocalizedText(
         EqualizerPanel.getResources(owner),
         LocalizationManager.defaultKeyAC,
         text,
         valueLabel
      );
   }
}
