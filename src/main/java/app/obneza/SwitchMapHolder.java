/*
 * Lookup table from PlaybackState ordinal to a case number: ordinal 0 maps to 1, ordinal 1 to 2,
 * and any other ordinal to 0. The array holds one entry per PlaybackState value.
 */
package app.obneza;

import ui.controls.PlaybackState;

public abstract class SwitchMapHolder {
   // Maps PlaybackState ordinals to switch case labels.
   public static final int[] $SwitchMap$ui$controls$PlaybackState;

   static {
      int[] map = new int[PlaybackState.values().length];
      try {
         map[0] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[1] = 2;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$ui$controls$PlaybackState = map;
   }
}
