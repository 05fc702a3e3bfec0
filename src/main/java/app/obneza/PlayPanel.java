/*
 * A player panel that shows a track's artist, title, position, length and format, with a
 * play/pause button, a seek bar and a spectrum view, and drives the workspace's session
 * controller. setSource probes a document into a TrackInfo and redraws; startPlayback opens the
 * track on a background thread through PlaybackTask, starts the spectrum view and schedules a
 * RefreshTask each second that hops to the UI thread and redraws or stops. The needsRefresh flag
 * decides whether updateDisplay rebuilds the track details or only the position. The static
 * accessors let the listener and task classes reach private state.
 */
package app.obneza;

import app.audio.LocalizationManager;
import app.audio.LocalizedModule;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.selector.ChipGroup;
import app.galdalio.MetadataKey;

import timecode.TimeCode;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;


import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import ru.syleno.audio.audioeditor.controls.graph.SpectrumAnalyzer;
import ru.syleno.audio.audioeditor.controls.std.PlayPauseButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.R;

public final class PlayPanel extends LinearLayout implements LocalizedModule {
   /**
    * Default strings for the localizer, built on the first getDefaultLocalizedStrings call and
    * then reused.
    */
   private HashMap defaultStrings;
   private Uri fileUri;
   private String filePath;
   private PlaybackCallback callback;
   private WorkspaceManager player;
   private LocalizationManager resourceStrings;
   private LinearLayout contentView;
   private PlayPauseButton playPauseButton;
   private SeekBarHorizontal seekBar;
   private TextView artistView;
   private TextView titleView;
   private TextView lengthView;
   private TextView positionView;
   private TextView channelsView;
   private SpectrumAnalyzer spectrumView;
   /**
    * Sample range to play; when null it is rebuilt as the whole track, 0 to length - 1.
    */
   private TimeRange playbackRange;
   private TimeCode currentTime;
   /**
    * Period of the refresh timer in milliseconds, so 1000 gives one redraw per second.
    */
   private long updateInterval;
   /**
    * Created again by each startPlayback and cancelled in stopPlayback.
    */
   private Timer updateTimer;
   private TrackInfo trackInfo;
   /**
    * When true, the next updateDisplay also rebuilds tags, length, format text and the stream
    * menu; that rebuild clears it again.
    */
   private boolean needsRefresh;
   /**
    * Map from setSource that mode-1 PlaybackTask hands to the session controller when opening a
    * URI.
    */
   private Map strings;
   /**
    * Stream choices for sources offering several streams, shown inside popupWindow when the title
    * is tapped.
    */
   private ChipGroup streamMenu;
   private PopupWindow popupWindow;

   public PlayPanel(Context context) {
      super(context);
      this.needsRefresh = false;
      this.streamMenu = new ChipGroup();
      this.popupWindow = new PopupWindow(WorkspaceManager.getHostContext());
      this.updateInterval = 1000L;
      this.player = WorkspaceManager.getInstance();
      this.resourceStrings = this.player.getLocalizer();
      WorkspaceManager manager = this.player;
      manager.getClass();
      this.contentView = (LinearLayout)WorkspaceManager.inflateLayout(R.layout.play_panel);
      // Both -1 values are MATCH_PARENT, so the inflated layout fills the panel.
      this.addView(this.contentView, -1, -1);
      this.playPauseButton = (PlayPauseButton)this.contentView.findViewById(R.id.play_panel_button);
      this.artistView = (TextView)this.contentView.findViewById(R.id.play_panel_artist);
      this.titleView = (TextView)this.contentView.findViewById(R.id.play_panel_title);
      // Separate PlayerListener instances serve the stream menu, the play/pause button and the
      // seek bar, and each forwards to this panel.
      this.streamMenu.setListener(new PlayerListener(this));
      this.positionView = (TextView)this.contentView.findViewById(R.id.play_panel_position);
      this.lengthView = (TextView)this.contentView.findViewById(R.id.play_panel_length);
      this.channelsView = (TextView)this.contentView.findViewById(R.id.play_panel_channels);
      this.seekBar = (SeekBarHorizontal)this.contentView.findViewById(R.id.play_panel_seek);
      this.spectrumView = (SpectrumAnalyzer)this.contentView.findViewById(R.id.play_panel_spectrum);
      this.playPauseButton.setListener(new PlayerListener(this));
      this.seekBar.setSeekListener(new PlayerListener(this));
   }

   /**
    * These package-level accessors expose private fields to PlayerListener, PlaybackTask,
    * RefreshTask and PopupShowClickListener; they only read or set fields.
    */
   static Map getStrings(PlayPanel panel) {
      return panel.strings;
   }

   static ChipGroup getStreamMenu(PlayPanel panel) {
      return panel.streamMenu;
   }

   static String getFilePath(PlayPanel panel) {
      return panel.filePath;
   }

   static PlaybackCallback getCallback(PlayPanel panel) {
      return panel.callback;
   }

   static LocalizationManager getResourceStrings(PlayPanel panel) {
      return panel.resourceStrings;
   }

   static TimeRange getPlaybackRange(PlayPanel panel) {
      return panel.playbackRange;
   }

   static PlayPauseButton getPlayPauseButton(PlayPanel panel) {
      return panel.playPauseButton;
   }

   static PopupWindow getPopupWindow(PlayPanel panel) {
      return panel.popupWindow;
   }

   static SeekBarHorizontal getSeekBar(PlayPanel panel) {
      return panel.seekBar;
   }

   static TrackInfo getTrackInfo(PlayPanel panel) {
      return panel.trackInfo;
   }

   static TextView getTitleView(PlayPanel panel) {
      return panel.titleView;
   }

   static Uri getFileUri(PlayPanel panel) {
      return panel.fileUri;
   }

   static WorkspaceManager getPlayer(PlayPanel panel) {
      return panel.player;
   }

   /**
    * Forces the next updateDisplay to rebuild the track details, not just the position.
    */
   static void markDirty(PlayPanel panel) {
      panel.needsRefresh = true;
   }

   static void setTrackInfo(PlayPanel panel, TrackInfo info) {
      panel.trackInfo = info;
   }

   static void refreshView(PlayPanel panel) {
      panel.updateDisplay();
   }

   /**
    * A track counts as playable only when trackInfo exists and its channelMode is non-zero;
    * otherwise the controls are cleared and the unsupported-format label is shown. A playable
    * track always gets its position redrawn, and gets the full details only while needsRefresh is
    * set.
    */
   private void updateDisplay() {
      boolean enabled = true;
      boolean playable;
      if (this.trackInfo != null && this.trackInfo.channelMode != 0) {
         playable = true;
      } else {
         playable = false;
      }

      if (playable) {
         this.playPauseButton.setEnabled(true);
         if (this.playbackRange == null) {
            this.playbackRange = new TimeRange(0L, this.trackInfo.length - 1L);
         }

         long position = this.player.getSessionController().getPosition();
         // The seek bar counts in steps of 10000 samples: position 441000 gives value 44, and
         // PlayerListener multiplies by 10000 again when seeking.
         this.seekBar.setValue((int)(position / 10000L));
         this.currentTime = TimeCode.fromSamples(this.trackInfo.sampleRate, position);
         TextView positionText = this.positionView;
         StringBuilder positionBuilder = new StringBuilder();
         positionBuilder.append(this.resourceStrings.getHeaderLabel(this, "pos"));
         positionBuilder.append(" ");
         String timeText = this.currentTime.toString();
         // The time-code text must be at least eight characters long or substring throws.
         positionBuilder.append(timeText.substring(0, 8));
         positionText.setText(positionBuilder.toString());
         if (this.needsRefresh) {
            PlayPauseButton button = this.playPauseButton;
            if (this.trackInfo == null) {
               enabled = false;
            }

            button.setEnabled(enabled);
            // Tags take priority; without them a URI source shows its document name as the title,
            // a path source its file name and parent directory, and with neither both lines are
            // cleared.
            app.galdalio.TrackInfo tags = this.trackInfo.tagInfo;
            if (tags != null) {
               this.artistView.setText(tags.get(MetadataKey.ARTIST));
               this.titleView.setText(this.trackInfo.tagInfo.get(MetadataKey.TITLE));
            } else {
               // setSource sets both fileUri and filePath, so a source set that way always takes
               // this branch and leaves the artist text as it was.
               if (this.fileUri != null) {
                  DocumentFile document = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), this.fileUri);
                  if (document != null && document.canRead()) {
                     this.titleView.setText(document.getName());
                  }
               } else {
                  if (this.filePath != null) {
                     File file = new File(this.filePath);
                     this.artistView.setText(file.getParentFile().getPath());
                     this.titleView.setText(file.getName());
                  } else {
                     this.artistView.setText("");
                     this.titleView.setText("");
                  }
               }
            }

            this.playbackRange.getClass();
            long rangeLength = this.playbackRange.getLength();
            TimeCode.fromSamples(this.trackInfo.sampleRate, rangeLength);
            long length = this.trackInfo.length;
            TimeCode lengthTime = TimeCode.fromSamples(this.trackInfo.sampleRate, length);
            // The seek bar maximum uses the same 10000-sample steps: a 4410000-sample track gives
            // a maximum of 441.
            this.seekBar.setMax((int)(length / 10000L));
            TextView lengthText = this.lengthView;
            StringBuilder lengthBuilder = new StringBuilder();
            lengthBuilder.append(this.resourceStrings.getHeaderLabel(this, "sampleCount"));
            lengthBuilder.append(" ");
            timeText = lengthTime.toString();
            lengthBuilder.append(timeText.substring(0, 8));
            lengthText.setText(lengthBuilder.toString());
            TextView channelsText = this.channelsView;
            TrackInfo info = this.trackInfo;
            StringBuilder details = new StringBuilder();
            // The details line is built as format / bitrate / sample rate / channel layout, each
            // part ending in " / " except the channel label.
            if (info.formatName != null) {
               details.append(info.formatName + " / ");
            }

            if (info.bitrate > 0) {
               // Integer division drops the remainder, so 128000 shows as 128 followed by the
               // localized unit; a bitrate of 0 or less omits this part.
               details.append(Integer.toString(info.bitrate / 1000) + " " + info.owner.resourceStrings.getString(LocalizationManager.BITRATE_UNIT) + " / ");
            }

            details.append(String.format("", Float.valueOf((float)info.sampleRate / 1000.0F)) + info.owner.resourceStrings.getString(LocalizationManager.SAMPLE_RATE_UNIT) + " / ");
            String channelsLabel;
            if (info.channelMode == 0) {
               channelsLabel = null;
            } else {
               // The switch runs on channelMode - 1: mode 1 is mono, 2 stereo, 3 joint stereo, 4
               // multichannel 2.1, 5 quadro, 7 multichannel 5.1 and 9 multichannel 7.1, while
               // modes 6, 8 and above 9 add no label and leave the text ending in " / ".
               switch((info.channelMode - 1)) {
               case 0:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_mono"));
                  break;
               case 1:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_stereo"));
                  break;
               case 2:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_jointstereo"));
                  break;
               case 3:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_multichannel") + " 2.1");
                  break;
               case 4:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_quadro"));
                  break;
               case 6:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_multichannel") + " 5.1");
                  break;
               case 8:
                  details.append(info.owner.resourceStrings.getHeaderLabel(info.owner, "channels_multichannel") + " 7.1");
                  break;
               default:
                  break;
               }

               channelsLabel = details.toString();
            }

            channelsText.setText(channelsLabel);
            // Stream handling runs only for sources with a filePath, and uses channelMask as the
            // list of stream numbers.
            if (this.filePath != null) {
               int[] streams = this.trackInfo.channelMask;
               boolean clickable;
               // The title is clickable only when more than one stream is on offer.
               if (streams != null && streams.length > 1) {
                  clickable = true;
               } else {
                  clickable = false;
               }

               this.titleView.setClickable(clickable);
               // With several streams the title shows the selected stream and the menu is rebuilt
               // with one item per stream; the item matching streamIndex is selected as it is
               // added, so streams {1, 2} with streamIndex 2 select item 1.
               if (streams.length > 1) {
                  TextView titleText = this.titleView;
                  StringBuilder titleBuilder = new StringBuilder();
                  titleBuilder.append(this.resourceStrings.getMessageLabel(this, "stream"));
                  titleBuilder.append(" ");
                  titleBuilder.append(this.trackInfo.streamIndex);
                  titleBuilder.append("");
                  titleText.setText(titleBuilder.toString());
                  this.streamMenu.clear();
                  int count = streams.length;

                  for(int index = 0; index < count; ++index) {
                     int stream = streams[index];
                     ChipGroup menu = this.streamMenu;
                     StringBuilder itemBuilder = new StringBuilder();
                     itemBuilder.append(this.resourceStrings.getHintLabel(this, "stream"));
                     itemBuilder.append(" ");
                     itemBuilder.append(stream);
                     menu.addItem(stream, itemBuilder.toString());
                     if (stream == this.trackInfo.streamIndex) {
                        ChipGroup selectedMenu = this.streamMenu;
                        selectedMenu.select(selectedMenu.getCount() - 1);
                     }
                  }

                  this.titleView.setOnClickListener(new PopupShowClickListener(this));
               } else if (streams.length == 1) {
                  this.trackInfo.streamIndex = streams[0];
               } else {
                  this.playPauseButton.setEnabled(false);
                  this.channelsView.setText(this.resourceStrings.getHeaderLabel(this, "unsupported_format"));
               }
            }

            // Cleared only after the full rebuild, so later timer ticks update just the position.
            this.needsRefresh = false;
         }
      } else {
         this.playPauseButton.setEnabled(false);
         this.artistView.setText("");
         this.titleView.setText("");
         TextView lengthText = this.lengthView;
         StringBuilder lengthBuilder = new StringBuilder();
         lengthBuilder.append(this.resourceStrings.getHeaderLabel(this, "sampleCount"));
         lengthBuilder.append(" --:--:--.--");
         lengthText.setText(lengthBuilder.toString());
         this.channelsView.setText(this.resourceStrings.getHeaderLabel(this, "unsupported_format"));
      }

   }

   /**
    * Default English strings grouped into header, message and hint sections, keyed as this panel
    * looks them up with getHeaderLabel, getMessageLabel and getHintLabel; built once per panel.
    */
   public final Map getDefaultLocalizedStrings() {
      if (this.defaultStrings == null) {
         this.defaultStrings = new HashMap();
         HashMap headers = new HashMap();
         headers.put("pos", "Pos:");
         headers.put("sampleCount", "Length:");
         headers.put("unsupported_format", "(unsupported file type)");
         headers.put("no_file_to_play", "(no file to play)");
         headers.put("channels_stereo", "Stereo");
         headers.put("channels_mono", "Mono");
         headers.put("channels_jointstereo", "Joint-Stereo");
         headers.put("channels_multichannel", "Multichannel");
         headers.put("channels_quadro", "Quadro");
         HashMap messages = new HashMap();
         messages.put("stream", "Stream");
         HashMap hints = new HashMap();
         hints.put("stream", "Stream");
         this.defaultStrings.put(LocalizationManager.SECTION_HEADER, headers);
         this.defaultStrings.put(LocalizationManager.SECTION_MESSAGE, messages);
         this.defaultStrings.put(LocalizationManager.SECTION_HINT, hints);
      }

      return this.defaultStrings;
   }

   public final String getLocalizationModuleName() {
      return "PlayPanel";
   }

   /**
    * Marks the details for rebuild, sets the button to state 1 and registers a completion task;
    * only when trackInfo is present does it go on to open the track, notify the callback, start
    * the spectrum view, redraw and schedule refreshes.
    */
   public final void startPlayback() {
      this.needsRefresh = true;
      this.playPauseButton.setState(1);
      PlaybackTask uiTask = new PlaybackTask(this, 0);
      // On completion the session runs a mode-0 PlaybackTask, which posts an ActionRunnable to the
      // UI thread.
      this.player.getSessionController().setCompletionCallback(uiTask);
      if (this.playbackRange == null && this.trackInfo != null) {
         this.playbackRange = new TimeRange(0L, this.trackInfo.length - 1L);
      }

      if (this.trackInfo != null) {
         PlaybackTask playTask;
         // A track with a codec name is opened directly by mode 1; without one, mode 2 plays
         // through the session's playlist call.
         if (this.trackInfo.formatName != null) {
            playTask = new PlaybackTask(this, 1);
         } else {
            playTask = new PlaybackTask(this, 2);
         }

         // Opening happens on this new thread, and the steps below run without waiting for it to
         // finish.
         Thread thread = new Thread(playTask);
         thread.start();
         if (this.callback != null) {
            this.player.getSessionController().getClass();
            this.callback.onPlay();
         }

         this.spectrumView.start(this.player.getSessionController());
         long position = this.player.getSessionController().getPosition();
         this.currentTime = TimeCode.fromSamples(this.trackInfo.sampleRate, position);
         this.updateDisplay();
         // Each call makes a new Timer whose first tick runs at once and then every updateInterval
         // ms; each tick posts a UI-thread action that redraws while the play state is 3 and stops
         // playback otherwise.
         this.updateTimer = new Timer();
         RefreshTask refreshTask = new RefreshTask(this, 1);
         Timer timer = this.updateTimer;
         long interval = this.updateInterval;
         timer.schedule(refreshTask, 0L, interval);
      }

   }

   /**
    * Seeks to a sample position only while the play state is 3, then reads back the position the
    * controller reports into currentTime; an IOException is printed and shown to the user as an
    * error message.
    */
   public final void seekTo(long position) {
      if (this.player.getSessionController().getPlayState() == 3) {
         try {
            if (false) {
               throw (IOException) null;
            }

            this.player.getSessionController().seek(position);
            long current = this.player.getSessionController().getPosition();
            this.currentTime = TimeCode.fromSamples(this.trackInfo.sampleRate, current);
         } catch (IOException e) {
            e.printStackTrace();
            this.player.showMessage("Error", e.getMessage(), 3, 1, null, null);
         }
      }

   }

   /**
    * Enables or disables only the play/pause button and the seek bar; the panel's own enabled flag
    * stays as it was.
    */
   public final void setEnabled(boolean enabled) {
      this.playPauseButton.setEnabled(enabled);
      this.seekBar.setEnabled(enabled);
   }

   public final void setCallback(PlaybackCallback callback) {
      this.callback = callback;
   }

   /**
    * Reloads only when no URI is set yet or the given Uri is a different object (compared with
    * !=); a document that cannot be found or is not a file leaves all state unchanged. filePath
    * gets the document's display name, and playbackRange is cleared so updateDisplay rebuilds it
    * from the new length.
    */
   public final void setSource(Uri uri, Map strings) {
      if (this.fileUri == null || uri != this.fileUri) {
         DocumentFile document = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), uri);
         if (document != null && document.isFile()) {
            this.filePath = document.getName();
            this.fileUri = uri;
            this.strings = strings;
            this.playbackRange = null;
            this.trackInfo = new TrackInfo(this, uri, 0);
            this.needsRefresh = true;
            this.updateDisplay();
            int streamIndex = this.trackInfo.streamIndex;
         }

      }
   }

   /**
    * Clears the controls as the unplayable branch of updateDisplay does, but shows the no-file
    * label; trackInfo stays in place.
    */
   public final void showNoFile() {
      this.playPauseButton.setEnabled(false);
      this.artistView.setText("");
      this.titleView.setText("");
      TextView lengthText = this.lengthView;
      StringBuilder lengthBuilder = new StringBuilder();
      lengthBuilder.append(this.resourceStrings.getHeaderLabel(this, "sampleCount"));
      lengthBuilder.append(" --:--:--.--");
      lengthText.setText(lengthBuilder.toString());
      this.channelsView.setText(this.resourceStrings.getHeaderLabel(this, "no_file_to_play"));
   }

   /**
    * Stops the spectrum view and the session, returns the seek bar to 0, sets the button to state
    * 2, cancels any refresh timer and notifies the callback; needsRefresh is set so the next
    * redraw rebuilds the details.
    */
   public final void stopPlayback() {
      this.player.getSessionController().getClass();
      this.spectrumView.stop();
      this.player.getSessionController().stop();
      this.seekBar.setValue(0);
      this.needsRefresh = true;
      this.playPauseButton.setState(2);
      if (this.updateTimer != null) {
         this.updateTimer.cancel();
      }

      if (this.callback != null) {
         this.callback.onStop();
      }

   }
}
