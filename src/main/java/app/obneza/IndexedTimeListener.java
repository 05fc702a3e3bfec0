/*
 * Routes an edited time code to an ObneZaDialog along with the field that changed: tag 0 reports a
 * new start time and any other tag a new end time, so one listener class serves both fields.
 */
package app.obneza;

import timecode.TimeCode;

import ru.syleno.audio.audioeditor.controls.std.TimeCodeEditText;
import ui.controls.TimeChangeListener;

public final class IndexedTimeListener implements TimeChangeListener {
   public final int tag;
   public final ObneZaDialog owner;
   public final TimeCodeEditText timeText;

   public IndexedTimeListener(ObneZaDialog owner, TimeCodeEditText timeText, int tag) {
      this.tag = tag;
      this.owner = owner;
      this.timeText = timeText;
   }

   public final void onTimeChanged(TimeCode time) {
      switch(this.tag) {
      case 0:
         this.owner.onStartTimeChanged(this.timeText, time);
         break;
      default:
         this.owner.onEndTimeChanged(this.timeText, time);
      }

   }
}
