/*
 * Opens a media source through native code and reads it packet by packet, holding one native
 * format context and the most recently read packet. The constructor opens and probes the source.
 * readPacket and seek each free the held packet before doing their work, and close releases both
 * native objects. After close, getCodec and readPacket return null and seek does nothing.
 */
package ru.syleno.wrappers.ffmpeg;

import java.io.IOException;

import ru.syleno.wrappers.WrongPointerException;

public class FFmpegDemuxer {
	private AVFormatContext formatContext;
	private AVPacket packet;
	
	/**
	 * The one-element ioff arrays let native calls report a status code back to Java alongside
	 * their return value.
	 */
	private static native long create(String src, int[] ioff);
	private static native void free(long addr);
	private static native long getCodec(long addr, int stream);
	private static native long readPacket(long addr, int[] ioff);
	private static native void seekFrame(long addr, int stream, long timeStamp, int[] ioff);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	public FFmpegDemuxer(String src) throws IOException, WrongPointerException, AVFormatContext.DemuxerException {
		int[] ioff = new int[1];
		formatContext = new AVFormatContext(create(src, ioff));
		boolean opened = false;
		try {
			formatContext.findStreamInfo();
			// The status from create is checked only after findStreamInfo. If anything throws or
			// the status is nonzero, the finally block closes the half-built demuxer.
			if (ioff[0] != 0) {
				throw new IOException("Demuxer get an error on trying to open file " + src);
			}
			opened = true;
		} finally {
			if (!opened) {
				close();
			}
		}
	}
	
	public void close() {
		if (packet != null && packet.getPointerAddress() != 0) {
			packet.free();
		}
		if (formatContext != null) {
			free(formatContext.getPointerAddress());
			formatContext = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (packet != null && packet.getPointerAddress() != 0) {
			packet.free();
		}
		close();
		super.finalize();
	}
	
	public AVCodec getCodec(int stream) throws WrongPointerException {
		if (formatContext != null) {
			return new AVCodec(getCodec(formatContext.getPointerAddress(), stream));
		}
		else {
			return null;
		}
	}
	
	public AVFormatContext getFormatContext() {
		return formatContext;
	}

	/**
	 * A returned packet stays valid only until the next readPacket, seek or close, because each of
	 * them frees the held packet first. Null means the demuxer is closed or the native read
	 * reported a nonzero status.
	 */
	public AVPacket readPacket() throws IOException, WrongPointerException {
		if (packet != null && packet.getPointerAddress() != 0) {
			packet.free();
		}
		if (formatContext != null) {
			int[] ioff = new int[1];
			packet = new AVPacket(readPacket(formatContext.getPointerAddress(), ioff));
			if (ioff[0] == 0) {
				return packet;
			}
		}
		return null;
	}
	
	public void seek(long timeStamp, int stream) throws IOException {
		if (packet != null && packet.getPointerAddress() != 0) {
			packet.free();
		}
		if (formatContext != null) {
			int[] ioff = new int[1];
			AVRational tb = formatContext.getStreams()[stream].getTimeBase();
			// Converts timeStamp, counted at the codec's sample rate, into stream time-base ticks:
			// 88200 at 44100 Hz is 2 seconds, and with a 1/1000 time base 2 / 0.001 gives 2000.
			long ts = Math.round(((double)timeStamp / formatContext.getStreams()[stream].getCodec().getSamplerate()) / tb.getDouble());
			
			seekFrame(formatContext.getPointerAddress(), stream, ts, ioff);
			
			if (ioff[0] < 0) {
				throw new IOException("Demuxer error. Code: " + ioff[0]);
			}
		}
	}
}
