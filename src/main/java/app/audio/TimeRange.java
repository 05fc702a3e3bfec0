/*
 * An inclusive range of positions from start to end. Its setters keep end at least start − 1, so
 * the length is never negative.
 */
package app.audio;

import java.io.Serializable;

public final class TimeRange implements Cloneable, Serializable {

   private long start;
   private long end;


   public TimeRange(long start, long end) {
      // Start is set first so that the end clamp uses the new start: TimeRange(10, 5) ends up as
      // 10..9, with length 0.
      this.setStart(start);
      this.setEnd(end);
   }

   @Override
   public final TimeRange clone() {
      long start = this.start;
      long end = this.end;
      return new TimeRange(start, end);
   }

   public final long getEnd() {
      return this.end;
   }

   public final long getLength() {
      // Both ends count, so start 10 and end 19 give 10.
      return this.end + 1L - this.start;
   }

   public final long getStart() {
      return this.start;
   }

   /**
    * Moves both ends by the same amount, which keeps the length unchanged.
    */
   public final void shift(long offset) {
      long newStart = this.start;
      newStart += offset;
      this.start = newStart;
      long newEnd = this.end + offset;
      this.end = newEnd;
   }

   public final void setEnd(long end) {
      this.end = end;
      long start = this.start;
      if(end < start) {
         this.end = start - 1L;
      }

   }

   public final void setStart(long start) {
      this.start = start;
      long end = this.end;
      long newStart = this.start;
      if(end < newStart) {
         this.end = newStart - 1L;
      }

   }
}
