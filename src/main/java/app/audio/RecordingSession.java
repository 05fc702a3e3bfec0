/*
 * Bundles a recording's sorted marker set, its history manager and its audio session. The
 * constructor creates a ConversionResult for the session path and a HistoryManager for the history
 * path. Each is created only when that path's parent directory exists and is writable, and the
 * audio session for the audio path is always created. removeMarkersPastEnd uses the session's
 * length to trim the markers.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

public final class RecordingSession implements Serializable {

   private TreeSet markers;
   private HistoryManager history;
   private AudioSession audioSession;


   public RecordingSession(WorkspaceManager workspace, String sessionPath, String historyPath, String audioPath) {
      TreeSet markerSet = new TreeSet();
      this.markers = markerSet;
      File sessionDir = (new File(sessionPath)).getParentFile();
      if(sessionDir.exists()) {
         sessionDir = (new File(sessionPath)).getParentFile();
         if(sessionDir.canWrite()) {
            try {
               // The object is not kept; only what its constructor does with the path matters
               // here, and a failure is printed and ignored.
               new ConversionResult(sessionPath);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      File historyDir = (new File(historyPath)).getParentFile();
      if(historyDir.exists()) {
         historyDir = (new File(historyPath)).getParentFile();
         if(historyDir.canWrite()) {
            try {
               HistoryManager historyManager = new HistoryManager(workspace, this, historyPath);
               // history stays null when the directory check fails or the constructor throws, so
               // getHistory can return null.
               this.history = historyManager;
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      AudioSession session = new AudioSession(44100, 16, 2, 10L, audioPath);
      this.audioSession = session;
   }

   public final HistoryManager getHistory() {
      return this.history;
   }

   public final AudioSession getAudioSession() {
      return this.audioSession;
   }

   // The session's audio under the names its callers use

   public final AudioSession getActiveSession() {
      return this.audioSession;
   }

   public final AudioSession getLastSelectedSession() {
      return this.audioSession;
   }

   public final AudioSession getLangSource() {
      return this.audioSession;
   }

   /**
    * Returns the live set, so callers add and remove markers in place.
    */
   public final TreeSet getItems() {
      return this.markers;
   }

   public final void removeMarkersPastEnd() {
      // tailSet includes its bound, so every marker at position length − 1 or later is removed:
      // with length 1000, markers at 999 and above go. The probe's label plays no part because
      // markers are ordered by position.
      Iterator iterator = this.markers.tailSet(new Marker(this.audioSession.getLength() - 1L, "")).iterator();

      while(iterator.hasNext()) {
         Marker marker = (Marker)iterator.next();
         iterator.remove();
         this.markers.remove(marker);
      }

   }
}
