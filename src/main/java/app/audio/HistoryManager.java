/*
 * Keeps an undo/redo history of audio edits with a limit in bytes. Each EffectPair entry describes
 * two ranges. Snapshots of their audio are stored as tracks in a TrackContainer opened on the
 * given file path, and the entry holds references to those tracks. addEntry snapshots the first
 * range, pushes the entry onto the undo list and empties the redo list. undo snapshots the second
 * range, writes the stored first snapshot back into the session and moves the entry to the redo
 * list. Before each snapshot, ensureCapacity evicts the oldest entries, and the enabled flag and
 * size limit are loaded from and saved to the workspace's ParamStore.
 */
package app.audio;

import app.audio.track.TrackContainer;
import strings.StringDecoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class HistoryManager implements ConfigurableModule, PanelProvider, LocalizedModule {
	
	public static final int DEFAULT_MODE = 0;
	
	/**
	 * Built on first request and then shared by all instances.
	 */
	private static HashMap defaultLocalizedStrings;
	/**
	 * Message and menu keys, decoded once when the class loads and reused as map keys.
	 */
	private static final String primaryKey, secondaryKey, tertiaryKey;
	
	static {
		primaryKey = StringDecoder.decode(new byte[]{});
		secondaryKey = StringDecoder.decode(new byte[]{});
		tertiaryKey = StringDecoder.decode(new byte[]{});
	}
	
	private boolean enabled = true;
	/**
	 * Limit in bytes on the total size of stored snapshot tracks; a persisted value replaces it in
	 * the constructor.
	 */
	private long historySize = 400000000; // 400 MB
	private RecordingSession bufferFactory;
	private LocalizationManager settings;
	private ParamStore params;
	private TrackContainer storage;
	/**
	 * Both lists are ordered oldest first: index 0 is evicted first, and the last undo element is
	 * the next to undo.
	 */
	private ArrayList undoEntries, redoEntries;
	private WorkspaceManager host;
	private String filePath;
	
	/**
	 * Opening the TrackContainer on filePath may throw FileNotFoundException. Persisted parameters
	 * replace the field defaults only when present; isEnabled is true only for the exact string
	 * "1", and a non-numeric historySize makes Long.parseLong throw.
	 */
	public HistoryManager(WorkspaceManager ctx, RecordingSession factory, String filePath) throws FileNotFoundException {
		this.filePath = filePath;
		bufferFactory = factory;
		host = ctx;
		settings = ctx.getLocalizer();
		params = ctx.getStorage();
		undoEntries = new ArrayList();
		redoEntries = new ArrayList();
		storage = new TrackContainer(this.filePath);
		String p = params.getParam(this, "isEnabled");
		if (p != null) {
			enabled = p.equals("1");
		}
		p = params.getParam(this, "historySize");
		if (p != null) {
			historySize = Long.parseLong(p);
		}
	}
	
	/**
	 * Package-private static accessors give other classes in the package read access to an
	 * instance's private state and to the decoded keys.
	 */
	static LocalizationManager getSettings(HistoryManager manager) {
		return manager.settings;
	}
	
	static String getPrimaryKey() {
		return primaryKey;
	}
	
	static String getSecondaryKey() {
		return secondaryKey;
	}
	
	static String getTertiaryKey() {
		return tertiaryKey;
	}
	
	static boolean getEnabled(HistoryManager manager) {
		return manager.enabled;
	}
	
	static long getHistorySize(HistoryManager manager) {
		return manager.historySize;
	}
	
	@Override
	public final ToolPanel createView() {
		return new ViewBinder(this);
	}
	
	@Override
	public final Map getDefaultParams() {
		HashMap retval = new HashMap();
		retval.put("isEnabled", "1");
		retval.put("historySize", "400000000"); // the 400 MB the field starts with
		return retval;
	}
	
	@Override
	public final Map getDefaultLocalizedStrings() {
		// Lazily filled: the message map holds the primary and secondary strings, and the menu map
		// holds the tertiary one.
		if (defaultLocalizedStrings == null) {
			HashMap stringArray = new HashMap();
			String str = StringDecoder.decode(new byte[]{});
			stringArray.put(primaryKey, str);
			str = StringDecoder.decode(new byte[]{});
			stringArray.put(secondaryKey, str);
			HashMap submap = new HashMap();
			str = StringDecoder.decode(new byte[]{});
			submap.put(tertiaryKey, str);
			defaultLocalizedStrings = new HashMap();
			defaultLocalizedStrings.put(LocalizationManager.messageKey, stringArray);
			defaultLocalizedStrings.put(LocalizationManager.menuKey, submap);
		}
		return defaultLocalizedStrings;
	}
	
	@Override
	public final String getLocalizationModuleName() {
		return "HistoryManager";
	}
	
	@Override
	public final void restoreDefaults() {
		// Applies the same values as getDefaultParams but does not write them back to the
		// ParamStore, unlike setEnabled and setHistorySize.
		Map defaultParams = getDefaultParams();
		String p = (String) defaultParams.get("isEnabled");
		if (p != null) {
			enabled = p.equals("1");
		}
		p = (String) defaultParams.get("historySize");
		if (p != null) {
			historySize = Integer.parseInt(p);
		}
	}
	
	@Override
	public final String getModuleName() {
		return "HistoryManager";
	}
	
	/**
	 * Frees space for a snapshot of requiredBytes. A pass runs while the stored total plus the
	 * request exceeds the limit, the request alone is below it, and any entry remains. Each pass
	 * drops the oldest undo entry's first track and the oldest redo entry's two tracks. Example:
	 * limit 400,000,000, stored 350,000,000, request 88,200,000 gives 438,200,000, so eviction
	 * runs until the total is 311,800,000 or less. The result only tests whether the request is
	 * below the limit.
	 */
	private boolean ensureCapacity(long requiredBytes) {
		long currentSize = storage.getTotalSize();
		while (currentSize + requiredBytes > historySize && requiredBytes < historySize
				&& (undoEntries.size() > 0 || redoEntries.size() > 0)) {
			if (undoEntries.size() > 0) {
				storage.removeTrack(EffectPair.getFirstValue(((EffectPair) undoEntries.get(0))));
				undoEntries.remove(0);
			}
			if (redoEntries.size() > 0) {
				storage.removeTrack(EffectPair.getFirstValue(((EffectPair) redoEntries.get(0))));
				storage.removeTrack(EffectPair.getSecondValue(((EffectPair) redoEntries.get(0))));
				redoEntries.remove(0);
			}
			currentSize = storage.getTotalSize();
		}
		return requiredBytes < historySize;
	}
	
	public final boolean addEntry(EffectPair entry) throws IOException {
		if (!enabled) {
			return false;
		}
		AudioSession session = bufferFactory.getAudioSession();
		try {
			if ((entry.firstEffect != null) || (entry.secondEffect != null)) {
				// Only a first range longer than 2 is snapshotted; otherwise the entry keeps a
				// null first track, which undo handles on its own branch.
				if ((entry.firstEffect != null) && (entry.firstEffect.getLength() > 2)) {
					// Negative starts are clamped to 0 before the range is measured or copied.
					if (entry.firstEffect.getStart() < 0) {
						entry.firstEffect.setStart(0);
					}
					if (entry.secondEffect.getStart() < 0) {
						entry.secondEffect.setStart(0);
					}
					// Bytes needed: length times sample rate times whole bytes per sample, e.g.
					// 1,000 × 44,100 × (16 / 8 = 2) = 88,200,000.
					long diff = entry.firstEffect.getLength() * session.getSampleRate() * (session.getBitDepth() / 8);
					// When the snapshot cannot fit, the whole history is emptied and the entry is
					// not recorded.
					if (!ensureCapacity(diff)) {
						clear();
						return false;
					}
					// Copies the first range from the session into a new track and stores that
					// track in the entry.
					EffectPair.setFirstValue(entry, storage.getTrack(storage.addTrackFrom(session, entry.firstEffect)));
				} else {
					EffectPair.setFirstValue(entry, null);
				}
			}
			host.getPresetManager();
			host.getPresetManager();
			undoEntries.add(entry);
			// A new edit discards everything that could be redone, along with its tracks.
			flushRedoEntries();
			return true;
		} catch (IOException ioe) {
			clear();
			ioe.printStackTrace();
			throw ioe;
		}
	}
	
	/**
	 * Drops all stored tracks and both lists together, so no entry is left pointing at a deleted
	 * track.
	 */
	public final void clear() {
		storage.reset();
		undoEntries.clear();
		redoEntries.clear();
	}
	
	/**
	 * Deletes both snapshot tracks of each redo entry, walking from the newest, then empties the
	 * list.
	 */
	public final void flushRedoEntries() {
		EffectPair entry;
		for (int i = redoEntries.size(); --i >= 0; ) {
			entry = (EffectPair) redoEntries.get(i);
			storage.removeTrack(EffectPair.getFirstValue(entry));
			storage.removeTrack(EffectPair.getSecondValue(entry));
		}
		redoEntries.clear();
	}
	
	/**
	 * undo needs a non-empty undo list; this reports whether one exists and the history is
	 * enabled.
	 */
	public final boolean canUndo() {
		return (undoEntries.size() > 0) && enabled;
	}
	
	/**
	 * Persists "1" or "0", the same encoding the constructor parses.
	 */
	public final void setEnabled(boolean b) {
		enabled = b;
		params.setParam(this, "isEnabled", b ? "1" : "0");
	}
	
	/**
	 * The new limit applies at the next ensureCapacity call; tracks already stored are not evicted
	 * here.
	 */
	public final void setHistorySize(long bytes) {
		historySize = bytes;
		params.setParam(this, "historySize", Long.toString(bytes));
	}
	
	/**
	 * Needs at least one undo entry and takes the newest. With no first snapshot, only the second
	 * range is snapshotted, and a null track from the container clears the history. Otherwise the
	 * second range is snapshotted when longer than 2, then the first snapshot is written back into
	 * the session. A failed capacity check clears the history and returns before the entry is
	 * moved.
	 */
	public final void undo() throws IOException {
		if (!enabled) {
			return;
		}
		AudioSession session = bufferFactory.getAudioSession();
		EffectPair entry = (EffectPair) undoEntries.get(undoEntries.size() - 1);
		if (EffectPair.getFirstValue(entry) == null) {
			if (entry.secondEffect != null) {
				long diff = entry.secondEffect.getLength() * session.getSampleRate() * (session.getBitDepth() / 8);
				if (!ensureCapacity(diff)) {
					clear();
					return;
				}
				EffectPair.setSecondValue(entry, storage.getTrack(storage.addTrackFrom(session, entry.secondEffect)));
				if (EffectPair.getSecondValue(entry) != null)
					session.readRange(entry.secondEffect);
				else {
					clear();
				}
			}
		} else {
			if (entry.secondEffect != null && entry.secondEffect.getLength() > 2) {
				long diff = entry.secondEffect.getLength() * session.getSampleRate() * (session.getBitDepth() / 8);
				if (!ensureCapacity(diff)) {
					clear();
					return;
				}
				EffectPair.setSecondValue(entry, storage.getTrack(storage.addTrackFrom(session, entry.secondEffect)));
				session.readRange(entry.secondEffect);
			}
			long diff = entry.firstEffect.getLength() * session.getSampleRate() * (session.getBitDepth() / 8);
			if (!ensureCapacity(diff)) {
				clear();
				return;
			}
			// If the first track is no longer in the container, nothing is written back, but the
			// entry still moves to the redo list.
			int track = storage.indexOfTrack(EffectPair.getFirstValue(entry));
			if (track >= 0) {
				// One branch overwrites the range in place at the entry's start. The other resets
				// the session to the stored track's sample rate, bit depth, channels and length
				// and writes it from position 0.
				if (session.getSampleRate() == storage.getChannels(track)) {
					session.flushRange(entry.firstEffect.getStart(), entry.firstEffect.getLength());
					storage.exportTo(track, session, entry.firstEffect.getStart());
				} else {
					session.reset(storage.getSampleRate(track), storage.getBitDepth(track), storage.getChannels(track), storage.getLength(track));
					storage.exportTo(track, session, 0L);
				}
			}
		}
		// The moved entry may now hold both snapshot tracks, which is why redo eviction removes
		// two tracks per entry.
		undoEntries.remove(entry);
		redoEntries.add(entry);
		if (undoEntries.size() > 0) {
		}
	}
}
