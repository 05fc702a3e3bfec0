/*
 * A labelled position, ordered by position so that markers sort in a TreeSet, while equality also
 * requires an equal label. clone builds a new marker from both fields.
 */
package app.audio;

public final class Marker implements Cloneable, Comparable {

   private long position;
   private String label;


   public Marker(long position, String label) {
      this.position = position;
      // A null label is stored as an empty string, and no other method assigns the label, so
      // getLabel, equals and toString never see null.
      if(label == null) {
         label = "";
      }

      this.label = label;
   }

   public final String getLabel() {
      return this.label;
   }

   @Override
   public final Object clone() {
      long position = this.position;
      String label = this.label;
      return new Marker(position, label);
   }

   public final long getPosition() {
      return this.position;
   }

   /**
    * Compares positions only, so in a TreeSet two markers at the same position count as one even
    * when their labels differ; a non-Marker argument throws ClassCastException.
    */
   @Override
   public final int compareTo(Object other) {
      Marker marker = (Marker)other;
      long ownPosition = this.position;
      long otherPosition = marker.position;
      return Long.compare(ownPosition, otherPosition);
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = other instanceof Marker;
      if(result) {
         result = false;
         if(other != null) {
            Marker marker = (Marker)other;
            long ownPosition = this.position;
            long otherPosition = marker.position;
            if(ownPosition == otherPosition) {
               String ownLabel = this.label;
               String otherLabel = marker.label;
               boolean sameLabel = ownLabel.equals(otherLabel);
               if(sameLabel) {
                  result = true;
               }
            }
         }
      }

      return result;
   }

   public final void setPosition(long position) {
      this.position = position;
   }

   /**
    * Label first, then position: label "Intro" at position 44100 gives "Intro [Pos: 44100]".
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.label);
      builder.append(" [Pos: ");
      String positionText = Long.toString(this.position);
      builder.append(positionText);
      builder.append("]");
      return builder.toString();
   }
}
