/*
 * Builds a vertical audio editor: row 0 is a timeline strip (PeakEditorView beside a unit label),
 * and each further row pairs a ScaleView with a waveform, bar-graph or spectrogram channel view.
 * The editor owns the shared view state (cursor, scroll position, zoom, selection, markers,
 * start/end ranges) and pushes every change to the strip and to each channel view. setAudioSource
 * tears down and rebuilds the channel rows; updateLayout then sizes them, and refresh repaints and
 * re-applies the scroll position. Package-level static accessors let the listener classes reach
 * the markers, channels and ranges directly.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.audio.AudioSession;
import app.audio.LocalizedModule;
import app.audio.LocalizationManager;
import app.audio.Marker;
import app.audio.TimeRange;


import java.util.Collections;
import java.util.LinkedHashMap;

import app.pkg.DivUtils;

import app.waveform.BarGraphView;
import app.waveform.DataListener;
import app.waveform.PlaybackListener;
import app.waveform.ScaleView;
import app.waveform.SpectrogramView;
import app.waveform.TooltipPopup;
import app.waveform.WaveformView;


import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;
import ru.syleno.audio.audioeditor.R;

public class PeakEditor extends LinearLayout implements LocalizedModule {
  // Current view type for each channel
  private int viewType;
  // Pointer to the source playback state listener
  private PlaybackListener playbackListener;
  // Pointer to the data listener to be notified about view events
  protected DataListener dataListener;
  // Set of channel views
  private ArrayList channels;
  // Playback cursor position
  private long cursorPosition;
  // Zoom factor
  private long zoom;
  // Index for the array of zoom factors
  private int zoomIndex;
  // Start position of the visible area
  private long scrollPosition;
  // Current selection
  private TimeRange selection;
  // The part of the wave which is being displayed
  private TimeRange viewRange;
  // Colors
  private int backgroundColor;
  private int gridColor;
  private int textColor;
  private int cursorColor;
  private int selectionColor;
  private int selectionFillColor;
  private int markerColor;
  // Valid zoom levels
  private long[] zoomLevels;
  // The minimum allowed zoom level
  private long minZoom;
  private PeakEditorView editorView;
  private Context context;
  private TreeSet markers;
  // Ranges at the start and at the end of the audio, moved by the timeline handles and menu
  private TimeRange startRange;
  private TimeRange endRange;
  // Outside this range the views are shaded; null means no bounds
  private TimeRange secondarySelection;

  /**
   * Converts dp to pixels for the 33 dp strip height and the 30 dp label width; read during field
   * setup, after the superclass constructor has attached resources.
   */
  float density = getResources().getDisplayMetrics().density;
  private TextView label;

  /**
   * Passed to each channel as its draw style and to each ScaleView as its precision; the
   * constructor shows "dB" beside the strip only when it is 2.
   */
  private int scale = 2;

  public PeakEditor(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;

    scrollPosition = 0;
    zoom = 1000;
    zoomIndex = 0;

    dataListener = null;

    final TooltipPopup pop= new TooltipPopup (context);

    setOrientation ( VERTICAL);

    channels = new ArrayList();
    viewRange = new TimeRange(0, 0);
    viewType = 1;

    backgroundColor = Color.BLACK;
    textColor = Color.argb(255, 90, 90, 90);
    gridColor = DivUtils.getColorCompat(getResources(), R.color.waveformColor);
    cursorColor = DivUtils.getColorCompat(getResources(), R.color.waveformColor);
    selectionColor = DivUtils.getColorCompat(getResources(), R.color.selectionColor);
    selectionFillColor = Color.argb(70, Color.red(selectionColor),
            Color.green(selectionColor), Color.blue(selectionColor));
    markerColor = DivUtils.getColorCompat(getResources(), R.color.selectionColor);
    // These later assignments win, so the cursor ends up accentColor and the grid editorGrid.
    cursorColor = DivUtils.getColorCompat(getResources(), R.color.accentColor);
    gridColor = DivUtils.getColorCompat(getResources(), R.color.editorGrid);
    markers = new TreeSet();

    setBackgroundColor(Color.BLACK);


    // Valid zoom levels
    zoomLevels = new long[] { 1, 10, 100, 1000, 2000, 5000, 10000, 20000, 40000};
    // Minimum zoom level
    minZoom = zoomLevels[0];

    // The strip row must be child 0, because setAudioSource removes channel rows at index 1 and
    // inserts them at i + 1.
    removeAllViews();
    channels.clear();
    editorView = new PeakEditorView(this.context, this);
    editorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            Math.round(33 * density)));

    label = new TextView(this.context);
    label.setTextSize(12);
    LinearLayout l = new LinearLayout(this.context);
    l.setOrientation(HORIZONTAL);
    label.setTextColor(textColor);
    label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    label.setBackgroundColor(Color.BLACK);
    l.addView(label);
    l.addView(editorView);
    label.setLayoutParams(new LinearLayout.LayoutParams(Math.round(30 * density),
            LayoutParams.MATCH_PARENT));

    addView(l);

    switch ((scale - 1)) {
      case 0:
        label.setText("");
        break;
      case 1:
        label.setText("dB");
        break;
    }
  }

  /**
   * Length of channel 0's source, or 0 when no channel exists.
   */
  private long getAudioLength() {
    if (channels.size() > 0) {
      return ((GraphView) channels.get(0)).audioSource.getLength();
    } else {
      return 0;
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

  }

  /**
   * Sizes the channel rows from channel 0's row count. With a count of 1, only channel 0's row is
   * resized, to the measured height minus the strip, e.g. 600 px at density 2 gives 600 - 66 = 534
   * px. With a count of 2, every row gets height 0 and weight 1, so the rows share the space
   * evenly. Any other count leaves the layout unchanged.
   */
  private void updateLayout() {
    if (channels.size() > 0) {
      switch ((((GraphView) channels.get(0)).getRowCount() - 1)) {
        case 0: {
          int h = getMeasuredHeight() - Math.round(33 * density);
          GraphView gv = (GraphView) channels.get(0);
          LinearLayout l = (LinearLayout) gv.getParent();
          l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
          ScaleView sc = (ScaleView) l.getChildAt(0);
          sc.setValues(gv.getGridPoints());
          gv.invalidate();
        }
        break;
        case 1: {
          for (GraphView gv : (ArrayList<GraphView>) channels) {
            LinearLayout l = (LinearLayout) gv.getParent();
            l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            ((LinearLayout.LayoutParams) l.getLayoutParams()).weight = 1;

            gv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            l.requestLayout();

            ScaleView sc = (ScaleView) l.getChildAt(0);
            sc.setValues(gv.getGridPoints());

            gv.invalidate();
          }
        }
        break;
        default:
          break;
      }

    }
  }

  @Override
  protected void onMeasure (int wms, int hms){
    super.onMeasure(wms, hms);
    // Lay out the channels while the view has no height yet
    if (getHeight() < 1) {
      updateLayout();
    }
  }

  /**
   * Null when there are no channels. setAudioSource adds each channel before calling this, so a
   * new ScaleView gets channel 0's points.
   */
  public float[][] getGridPoints() {
    if (channels == null || channels.size() < 1) {
      return null;
    }
    GraphView v = (GraphView) channels.get(0);
    return v.getGridPoints();
  }

  // Accessors used by the timeline view and the listeners
  static TreeSet<Marker> getMarkers(PeakEditor editor) {
    return editor.markers;
  }

  static ArrayList<GraphView> getChannels(PeakEditor editor) {
    return editor.channels;
  }

  static TimeRange getStartRange(PeakEditor editor) {
    return editor.startRange;
  }

  static void setStartRange(PeakEditor editor, TimeRange range) {
    editor.startRange = range;
  }

  static TimeRange getEndRange(PeakEditor editor) {
    return editor.endRange;
  }

  static void setEndRange(PeakEditor editor, TimeRange range) {
    editor.endRange = range;
  }

  static long getDuration(PeakEditor editor) {
    return editor.getAudioLength();
  }

  public TimeRange getSecondarySelection() {
    return secondarySelection;
  }

  /**
   * -1 means there is no bound.
   */
  public long getLeftBound() {
    // Both bounds come from secondarySelection, and -1 stands for no bound on either side.
    if (secondarySelection != null) {
      return secondarySelection.getStart();
    } else
      return -1;
  }

  public long getRightBound() {
    if (secondarySelection != null) {
      return secondarySelection.getEnd();
    } else
      return -1;
  }

  public long getScrollPosition() {
    return scrollPosition;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int getCursorColor() {
    return cursorColor;
  }

  public TimeRange getViewRange() {
    return viewRange;
  }

  public int getMarkerColor() {
    return markerColor;
  }

  public int getTextColor() {
    return textColor;
  }

  public int getGridColor() {
    return gridColor;
  }

  public int getSelectionFillColor() {
    return selectionFillColor;
  }

  public int getSelectionColor() {
    return selectionColor;
  }

  public long getZoom() {
    return zoom;
  }

  public int getZoomIndex() {
    return zoomIndex;
  }

  public long getCursorPosition() {
    return cursorPosition;
  }

  public TimeRange getSelection() {
    if (selection != null) {
      // A clone is returned so callers cannot move the editor's selection; setSelection, by
      // contrast, keeps the caller's object.
      return selection.clone();
    } else
      return null;
  }

  public long getSelectionEnd() {
    if (selection != null) {
      return selection.getEnd();
    } else
      return -1;
  }

  public long getSelectionStart() {
    if (selection != null) {
      return selection.getStart();
    } else
      return -1;
  }

  /**
   * Repaints the strip and channels, resizes rows, then re-sends the current scroll position so
   * every channel matches it.
   */
  public void refresh() {
    editorView.invalidate();
    for (GraphView v : (ArrayList<GraphView>) channels) {
      v.invalidate();
    }
    updateLayout();
    setScrollPosition(this.scrollPosition);
  }

  public void setZoom(long zoom) {
    // Clamp to the minimum zoom level
    if (zoom < minZoom) {
      zoom = minZoom;
    }
    this.zoom = zoom;
    editorView.invalidate();
    if (channels.size() > 0) {
      for (GraphView v : (ArrayList<GraphView>) channels) {
        v.setZoom(zoom, false);
      }
    }
  }

  public void setZoomIndex(int index) {
    // Indices outside 0..8 are ignored, leaving zoom and zoomIndex unchanged.
    if (index < zoomLevels.length && index >= 0) {
      zoomIndex = index;
      setZoom(zoomLevels[index]);
    }
  }

  /**
   * Set the playback position and scroll the view
   * if necessary
   */
  public void setCursorPosition(long cursor) {
    // Every loop pass computes the same value, getAudioLength() - 1 floored at 0; with no channels
    // the loop never runs and the cursor is clamped to 0.
    long length = 0;
    for (GraphView v : (ArrayList<GraphView>) channels) {
      length = Math.max(length, getAudioLength() - 1);
    }
    if (cursor > length)
      cursor = length;

    cursorPosition = cursor;

    // Make sure the playback position is visible
    int width = Math.round((getWidth() - 30 * density) * zoom);

    // A cursor past either edge of the visible span scrolls the view so the cursor sits at its
    // left edge.
    if (cursor > scrollPosition + width)
      setScrollPosition(cursor);
    if (cursor < scrollPosition)
      setScrollPosition(cursor);

    editorView.invalidate();
    if (channels.size() > 0) {
      for (GraphView v : (ArrayList<GraphView>) channels) {
        v.setCursorPosition(cursor, false);
      }
    }
    if (playbackListener != null) {
      // The listener receives the clamped cursor, not the requested one.
      playbackListener.onPlaybackPosition(cursor);
    }
  }

  /**
   * Sets the selection
   */
  public void setSelection(TimeRange selection) {
    this.selection = selection;
    refresh();
  }

  /**
   * Sets the selection end point
   */
  public void setSelectionEnd(long end) {
    // A negative end clears the selection; without a selection, the new one starts at 0, e.g.
    // setSelectionEnd(500) gives 0..500.
    if (end >= 0) {
      if (selection == null) {
        selection = new TimeRange(0, end);
      } else {
        selection.setEnd(end);
      }
    } else {
      selection = null;
    }
    refresh();
  }

  /**
   * Sets the selection start point
   */
  public void setSelectionStart(long start) {
    // A negative start clears the selection; without a selection, the new one runs from start to
    // the last position of the audio.
    if (start >= 0) {
      if (selection == null) {
        selection = new TimeRange(start, getAudioLength() - 1);
      } else {
        selection.setStart(start);
      }
    } else {
      selection = null;
    }
    refresh();
  }

  public void setPlaybackListener(PlaybackListener listener) {
    playbackListener = listener;
  }

  /**
   * Set the start position of the visible area
   */
  public void setScrollPosition(long scrollPosition) {
    // Not clamped to the audio length; channel views receive the value unchanged.
    this.scrollPosition = scrollPosition;
    editorView.invalidate();
    for (GraphView v : (ArrayList<GraphView>) channels) {
      v.setPosition(scrollPosition, false);
    }
  }

  public void clearViewRange() {
    // After this, getViewRange returns null; setAudioSource calls it on every source change.
    viewRange = null;
    refresh();
  }

  public void setDataListener(DataListener l) {
    dataListener = l;
  }

  public void hideEditorView() {
    // Only sets the strip's flag; nothing is invalidated here, so the change shows on the next
    // redraw.
    editorView.visible = false;
  }

  /**
   * Shows the timeline strip again, whose borders a touch drags to set the selection.
   */
  public void enableSelection() {
    editorView.visible = true;
  }

  public void setAudioSource(AudioSession src) {
    // Removes each old channel and its row at index 1 one by one; an index error from a row that
    // is already gone is swallowed.
    int sz = channels.size();
    for (int i=0; i<sz; i++) {
      try {
        channels.remove(0);
        removeViewAt(1);
      } catch (IndexOutOfBoundsException e) {}
    }

    // Markers belong to the old source and are dropped before the new rows are built.
    markers.clear();
    refresh();
    clearViewRange();

    if (src != null) {
      // Create and display the corresponding view
      for (int i = 0; i < src.getSampleRate(); i++) {
        // Each channel gets its own row, inserted at i + 1, after the header row. Every branch
        // resets the zoom, so the last channel built decides it. Case 2 sets the zoom directly, so
        // zoomIndex is left as it was.
        switch ((viewType - 1)) {
          case 0:
            WaveformView wfv = new WaveformView(context);
            channels.add(i, wfv);
            wfv.setPeakEditor(this);
            wfv.setSource(src, i);
            wfv.setDrawStyle(scale);
            wfv.cursorListener = new PeakHandleListener(this, wfv);
            wfv.positionListener = new PeakHandleListener(this, wfv);
            wfv.zoomListener = new PeakHandleListener(this, wfv);
            LinearLayout llm = new LinearLayout(context);
            ScaleView sv = new ScaleView(context);
            wfv.setDrawCallback(sv);
            sv.setPrecision(scale);
            sv.setValues(getGridPoints());
            llm.setOrientation(LinearLayout.HORIZONTAL);
            llm.addView(sv);
            llm.addView(wfv);

            // Row i + 1, because the strip occupies row 0.
            addView(llm, i + 1);

            // Index 6 selects 10000 from zoomLevels.
            this.setZoomIndex(6);

            wfv.invalidate();
            break;

          case 2:
            LinearLayout llm2 = null;
            SpectrogramView spectrogram = new SpectrogramView(context);
            // Appended rather than placed at index i, unlike the waveform case.
            channels.add(spectrogram);
            spectrogram.setPeakEditor(this);
            spectrogram.setDrawStyle(scale);
            spectrogram.cursorListener = new ControlHandleListener(this, spectrogram);
            spectrogram.positionListener = new ControlHandleListener(this, spectrogram);
            spectrogram.zoomListener = new ControlHandleListener(this, spectrogram);
            llm2 = new LinearLayout(context);
            ScaleView sv2 = new ScaleView(context);
            spectrogram.setDrawCallback(sv2);
            sv2.setPrecision(scale);
            sv2.setValues(getGridPoints());
            llm2.setOrientation(HORIZONTAL);
            llm2.addView(sv2);
            llm2.addView(spectrogram);
            addView(llm2, i + 1);

            setZoom(3);
            spectrogram.invalidate();
            break;

          case 1:
            BarGraphView gv = new BarGraphView(context);
            gv.setPeakEditor(this);
            channels.add(gv);
            gv.setDrawStyle(scale);
            gv.cursorListener = new TimelineSyncListener(this, gv);
            gv.positionListener = new TimelineSyncListener(this, gv);
            gv.zoomListener = new TimelineSyncListener(this, gv);
            llm2 = new LinearLayout(context);
            ScaleView sv3 = new ScaleView(context);
            gv.setDrawCallback(sv3);
            sv3.setPrecision(scale);
            sv3.setValues(getGridPoints());
            // Both the bar graph and its row fill their parent, so updateLayout's weights decide
            // the final height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            gv.setLayoutParams(lp);
            llm2.setOrientation(HORIZONTAL);
            llm2.addView(sv3);
            llm2.addView(gv);
            llm2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            addView(llm2, i + 1);

            // Index 3 selects 1000 from zoomLevels.
            this.setZoomIndex(3);

            break;
        }
      }
    }
    // Repaints and sizes the new rows once all have been added.
    invalidate();
    updateLayout();
  }

  /**
   * Works only when the channel at that index is a WaveformView; any other view type fails the
   * cast.
   */
  public void setChannelGain(int channel, int value) {
    ((WaveformView) channels.get(channel)).setGain(value);
  }

  /**
   * Define localized string resources
   */
  @Override
  public Map getDefaultLocalizedStrings() {
    // A LinkedHashMap keeps the menu strings in insertion order.
    LinkedHashMap entries = new LinkedHashMap();
    entries.put("timeline_move_tostart", "Move to start");
    entries.put("timeline_move_toend", "Move to end");
    entries.put("timeline_add_label", "Add label");
    entries.put("timeline_edit_label", "Edit");
    entries.put("timeline_edit_labels", "Edit labels...");
    entries.put("timeline_remove_label", "Remove");
    entries.put("timeline_set_selection_start", "Set selection start");
    entries.put("timeline_set_selection_end", "Set selection end");
    // All strings are grouped under LocalizationManager.headerKey in a one-entry map, which cannot
    // be modified.
    return Collections.singletonMap(LocalizationManager.headerKey, entries);
  }

  /**
   * Get localization module unique name
   */
  @Override
  public String getLocalizationModuleName() {
    // Fixed module name that is returned every time.
    return "PeakEditor";
  }

}
