/*
 * One listener type serves three widgets of a PlayPanel: play/pause state changes start or stop
 * playback, seek bar page changes seek while playing, and stream menu picks reload track info for
 * the chosen stream. It reaches the panel's private state only through PlayPanel's static
 * accessors.
 */
package app.obneza;

import android.widget.TextView;

import app.selector.SelectionListener;
import pager.listener.PageSelectionListener;
import ui.controls.PlaybackListener;
import ui.controls.PlaybackState;

final class PlayerListener implements SelectionListener, PlaybackListener, PageSelectionListener {
   final PlayPanel owner;

   public PlayerListener(PlayPanel owner) {
      this.owner = owner;
   }

   public final void onStateChanged(PlaybackState state) {
      // Ordinal 0 stops playback, ordinal 1 starts it, and any other state is ignored.
      int ordinal = state.ordinal();
      PlayPanel panel = this.owner;
      if (ordinal != 0) {
         if (ordinal == 1) {
            panel.startPlayback();
         }
      } else {
         panel.stopPlayback();
      }

   }

   public final void onPageSelected(int index) {
      PlayPanel panel = this.owner;
      if (PlayPanel.getPlayer(panel).getSessionController().getPlayState() == 3) {
         // The seek bar value is multiplied by 10000 to get samples again, so value 44 seeks to
         // sample 440000.
         panel.seekTo((long)(PlayPanel.getSeekBar(panel).getValue() * 10000));
      }

   }

   public final void onItemSelected(int index) {
      PlayPanel panel = this.owner;
      // Menu values are the stream numbers updateDisplay added, so the chosen one becomes the
      // requested stream for the new TrackInfo.
      int stream = (Integer)PlayPanel.getStreamMenu(panel).getValue(index);
      if (PlayPanel.getFileUri(panel) != null) {
         PlayPanel.setTrackInfo(panel, new TrackInfo(panel, PlayPanel.getFileUri(panel), stream));
      } else if (PlayPanel.getFilePath(panel) != null) {
         PlayPanel.setTrackInfo(panel, new TrackInfo(panel, PlayPanel.getFilePath(panel), stream));
      }

      if (PlayPanel.getCallback(panel) != null) {
         PlayPanel.getCallback(panel).getClass();
      }

      TextView titleView = PlayPanel.getTitleView(panel);
      StringBuilder builder = new StringBuilder();
      builder.append(PlayPanel.getResourceStrings(panel).getMessageLabel(panel, "stream"));
      builder.append(" ");
      builder.append(stream);
      builder.append("");
      titleView.setText(builder.toString());
      // After a stream change the menu closes, any playback stops and the button resets, then a
      // forced full redraw shows the new stream's details.
      PlayPanel.getPopupWindow(panel).dismiss();
      panel.stopPlayback();
      PlayPanel.getPlayPauseButton(panel).reset();
      PlayPanel.markDirty(panel);
      PlayPanel.refreshView(panel);
   }
}
