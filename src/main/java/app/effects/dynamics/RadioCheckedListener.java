/*
 * Switches an EqualizerPanel between a single shared control and per-band controls when a radio
 * button's checked state changes. It shows or hides band rows, rebuilds the panel's preset values
 * to match, and sets the given label from the panel's localizer, reaching all panel state through
 * EqualizerPanel's static accessors.
 */
package app.effects.dynamics;

import android.widget.CompoundButton;
import android.view.View;
import android.widget.TextView;

final class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
   final EqualizerPanel owner;
   final TextView label;

   RadioCheckedListener(EqualizerPanel owner, TextView label) {
      this.owner = owner;
      this.label = label;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      TextView label = this.label;
      EqualizerPanel panel = this.owner;
      int band;
      // Hides rows 1 onward and stores band 0's slider value under globalKey as the only preset.
      // With a single slider the loop body never runs and nothing changes.
      if (checked) {
         band = 1;

         while (band < EqualizerPanel.getBandSeekBars(panel).length) {
            EqualizerPanel.getBandRows(panel)[band].setVisibility(View.GONE);
            EqualizerPanel.getPresetValues(panel).clear();
            EqualizerPanel.getPresetValues(panel)
               .put(
                  EqualizerPanel.globalKey,
                  Integer.toString(EqualizerPanel.getBandSeekBars(panel)[0].getValue())
               );
            label.setText(EqualizerPanel.getHost(panel).getLocalizer().getMessageLabel(panel, EqualizerPanel.getGainKey()));
            ++band;
         }
      } else {
         // Rebuilds the presets from scratch, one entry per band keyed by bandKeyPrefix plus the
         // band number, so band 3 is stored under the prefix followed by "3".
         EqualizerPanel.getPresetValues(panel).clear();

         for (band = 0;
            band < EqualizerPanel.getHost(panel).getPresetManager().getAudioSession().getSampleRate();
            ++band) {
            EqualizerPanel.getBandRows(panel)[band].setVisibility(View.VISIBLE);
            EqualizerPanel.getPresetValues(panel)
               .put(
                  EqualizerPanel.bandKeyPrefix + Integer.toString(band), Integer.toString(EqualizerPanel.getBandSeekBars(panel)[band].getValue())
               );
            label.setText(
               EqualizerPanel.getHost(panel).getLocalizer().getMessageLabel(panel, EqualizerPanel.getBandLabelKey())
                  + " 1:"
            );
         }
      }
   }
}
