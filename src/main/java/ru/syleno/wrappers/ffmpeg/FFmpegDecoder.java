/*
 * Drives a native audio decoder through instance native methods, keeping decoder state in long
 * fields that no Java method here assigns. A constructor opens a URI, or a file-descriptor URI,
 * and records the error code. Callers can then choose a stream, pull decoded frames, seek, and
 * close with closeDecoder. Methods that need an open input check avfmt first and return null, -1
 * or a default array when it is zero.
 */
package ru.syleno.wrappers.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class FFmpegDecoder {

	private native void close();
	private native Object decodeNext();
	private native int[] getAudioStreams();
	private native void init(String uri, int[] error);
	public native static short[] interleave(Object[] frames);
	private native long seek(long pos);

	public native long getBitrate(int stream_idx);
	public native int getBitsPerSample(int stream_idx);
	public native int getChannelCount(int stream_idx);
	public native int getCodecId(int stream_idx);
	public native long getCurrentPos();
	public native double getDurationSec(int stream_idx);
	public native int getSampleRate(int stream_idx);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}

	private int[] audioStreams;
	private long avfmt;
	private long codec;
	private long codec_ctx;
	private long decoded_frame;
	private boolean eof = false;
	private int last_err;
	private int stream_idx = -1;
	
	public FFmpegDecoder(String uri) {
		
		// A one-element array acts as an out-parameter, so init can report an error code despite
		// its void result.
		int[] error = new int[1];
		init(uri, error);
		last_err = error[0];
		
	}
	
	public FFmpegDecoder(int fd, String uri) {
		
		int[] error = new int[1];
		// Encodes the descriptor into the URI, e.g. fd 5 and "a.mp3" give "file:fd/5/a.mp3".
		init("file:fd/" + fd + "/" + uri, error);
		last_err = error[0];
		
	}
	
	public void closeDecoder() {

		if (avfmt != 0) {
			close();
		}
		
	}
	
	public boolean eof() {
		return eof;
	}
	
	public int getLastError() {
		return last_err;
	}
	
	@SuppressWarnings("unchecked")
	public List<Object> getNextFramesList() {

		if (avfmt != 0) {
			// Each element is copied with clone(), with the element type taken from the first
			// entry. If the first entry is of another type, the result is an empty list; an empty
			// native list gives null.
			Object object = decodeNext();
			
			if (object != null) {
				List<Object> tmp = (List<Object>) object;
				List<Object> ret = new ArrayList<Object>();
				if (tmp.size() > 0) {
					if (tmp.get(0) instanceof short[]) {
						for (int i = 0; i < tmp.size(); i++) {
							ret.add(((short[]) tmp.get(i)).clone());
						}
					} else if (tmp.get(0) instanceof int[]) {
						for (int i = 0; i < tmp.size(); i++) {
							ret.add(((int[]) tmp.get(i)).clone());
						}
					}
					return ret;
				} else {
					return null;
				}
				
			} else {
				return null;
			}
			
		} else {
			return null;
		}
		
	}
	
	public int getStreamIndex() {
		return stream_idx;
	}
	
	public int[] getStreams() {
		// Caches a copy on first use while an input is open; otherwise returns a one-element array
		// holding 0.
		if ((avfmt != 0) && (audioStreams == null))
			audioStreams = getAudioStreams().clone();
		return (audioStreams != null) ? audioStreams : new int[1];
	}
	
	public long seekPos(long usec) {
		
		if (avfmt != 0) {
			return seek(usec);
		} else {
			return -1;
		}
		
	}
	
	/**
	 * Queries the native stream list afresh instead of the cache; e.g. with streams {1, 3}, index
	 * 3 selects 3 and index 2 resets the selection to -1.
	 */
	public void setStreamIndex(int index) {
		
		int[] tmp = getAudioStreams();
		boolean error = true;
		
		if ((tmp != null) && (tmp.length > 0)) {
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] == index) {
					error = false;
					stream_idx = tmp[i];
					break;
				}
			}
		}
		
		if (error || ((tmp == null) || (tmp.length <= 0))) {
			stream_idx = -1;
		}
		
	}

}
