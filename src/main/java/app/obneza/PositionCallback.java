/*
 * Writes a start and end time pair into the dialog's two time fields, then has the dialog
 * recompute its seek range.
 */
package app.obneza;

import timecode.TimeCode;

public final class PositionCallback {
   final ObneZaDialog owner;

   PositionCallback(ObneZaDialog owner) {
      this.owner = owner;
   }

   public final void setPositions(TimeCode start, TimeCode end) {
      ObneZaDialog dialog = this.owner;
      dialog.getStartTimeEdit().setTimeCode(start);
      dialog.getEndTimeEdit().setTimeCode(end);
      dialog.updateSeekRange();
   }
}
