/*
 * Notified when a PlayPanel starts playing and when it stops.
 */
package app.obneza;

public interface PlaybackCallback {
   void onPlay();

   void onStop();
}
