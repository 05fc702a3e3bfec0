/*
 * Writes packets into an output file through a native format context created from codec parameters
 * and a time base. putFrame needs an open muxer, since close sets formatContext to null.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class FFmpegMuxer {
	/**
	 * Receives the native status code from create and from every writeFrame call.
	 */
	private int[] err;
	private AVFormatContext formatContext;
	
	private static native void writeFrame(long addr, int[] tb, int[] stb, long packetAddr, int[] err);
	private static native void close(long addr);
	private static native long create(String fname, long paddr, int[] tb, int[] err);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	public FFmpegMuxer(String fname, AVCodecParameters params, AVRational tb) throws WrongPointerException {
		err = new int[1];
		formatContext = new AVFormatContext(create(fname, params.getPointerAddress(), tb.getNumber(), err));
	}
	
	public void close() {
		if (formatContext != null && formatContext.getPointerAddress() != 0) {
			close(formatContext.getPointerAddress());
		}
		formatContext = null;
	}

	public AVFormatContext getFormatContext() {
		return formatContext;
	}
	
	public void putFrame(AVPacket packet, AVRational tb) {
		AVStream stream = formatContext.getStreams()[packet.getStreamIndex()];
		AVRational stb = stream.getTimeBase();
		// Both the caller's time base and the time base of the packet's output stream go to the
		// native write.
		writeFrame(formatContext.getPointerAddress(), tb.getNumber(), stb.getNumber(), packet.getPointerAddress(), err);
	}
}
