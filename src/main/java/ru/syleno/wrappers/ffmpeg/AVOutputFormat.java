/*
 * Java view of a native output-format record, reached through a raw pointer that is either passed
 * in directly or produced by a native guess from a short name, a file name and a MIME type. String
 * getters return the native values. Codec getters convert the native integer id into an AVCodecID
 * with AVCodecID.getValue. A zero address short-circuits every getter to null.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVOutputFormat {

	private native static int gAudioCodec(long addr);
	private native static int gDataCodec(long addr);
	private native static String gExtensions(long addr);
	private native static String gLongName(long addr);
	private native static String gMimeType(long addr);
	private native static String gName(long addr);
	private native static int gSubtitleCodec(long addr);
	private native static int gVideoCodec(long addr);
	
	private native static long guessFormat(String shortName, String filename, String mimeType);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	private long addr = 0;
	
	/**
	 * The field is written before the check, but on zero the exception stops construction, so no
	 * caller ever receives an instance that holds zero.
	 */
	public AVOutputFormat(long addr) throws WrongPointerException {
		this.addr = addr;
		if (addr == 0)
			throw new WrongPointerException("Wrong address.");
	}
	
	/**
	 * Delegates to the pointer constructor, so a guess that yields 0 surfaces as
	 * WrongPointerException instead of an unusable object.
	 */
	public AVOutputFormat(String shortName, String filename, String mimeType) throws WrongPointerException {
		this(AVOutputFormat.guessFormat(shortName, filename, mimeType));
	}
	
	public AVCodecID getAudioCodec() {
		
		if (addr != 0) {
			return AVCodecID.getValue(AVOutputFormat.gAudioCodec(addr));
		} else {
			return null;
		}
		
	}
	
	public AVCodecID getDataCodec() {
		
		if (addr != 0) {
			return AVCodecID.getValue(AVOutputFormat.gDataCodec(addr));
		} else {
			return null;
		}
		
	}
	
	public String getExtensions() {
		
		if (addr != 0) {
			return AVOutputFormat.gExtensions(addr);
		} else {
			return null;
		}
		
	}
	
	public String getLongName() {
		
		if (addr != 0) {
			return AVOutputFormat.gLongName(addr);
		} else {
			return null;
		}
		
	}
	
	public String getMimeType() {
		
		if (addr != 0) {
			return AVOutputFormat.gMimeType(addr);
		} else {
			return null;
		}
		
	}
	
	public String getName() {
		
		if (addr != 0) {
			return AVOutputFormat.gName(addr);
		} else {
			return null;
		}
		
	}
	
	public long getPointerAddress() {
		
		return addr;
		
	}
	
	public AVCodecID getSubtitleCodec() {
		
		if (addr != 0) {
			return AVCodecID.getValue(AVOutputFormat.gSubtitleCodec(addr));
		} else {
			return null;
		}
		
	}
	
	public AVCodecID getVideoCodec() {
		
		if (addr != 0) {
			return AVCodecID.getValue(AVOutputFormat.gVideoCodec(addr));
		} else {
			return null;
		}
		
	}
	
}
