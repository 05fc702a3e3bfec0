/*
 * Read-only Java view of a native input-format record addressed by a raw pointer. Each public
 * getter passes the stored address to a static native accessor in the ffmpeg-wrapper library,
 * which is loaded once when the class initialises. If the address is zero, string getters return
 * null and numeric getters return 0. The constructor rejects a zero address, so in practice only
 * non-zero pointers reach the accessors.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVInputFormat {

	private native static String extensions(long addr);
	private native static int flags(long addr);
	private native static String longName(long addr);
	private native static String mimeType(long addr);
	private native static String name(long addr);
	private native static int privDataSize(long addr);
	private native static int rawCodecId(long addr);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	/**
	 * Raw native address; no method of this wrapper allocates or frees the record it points to.
	 */
	private long addr = 0;
	
	public AVInputFormat(long addr) throws WrongPointerException {
		this.addr = addr;
		if (addr == 0)
			throw new WrongPointerException("Wrong address.");
	}
	
	public String getExtensions() {
		
		if (addr != 0) {
			return AVInputFormat.extensions(addr);
		} else {
			return null;
		}
		
	}
	
	public int getFlags() {
		
		if (addr != 0) {
			return AVInputFormat.flags(addr);
		} else {
			return 0;
		}
		
	}
	
	public String getLongName() {
		
		if (addr != 0) {
			return AVInputFormat.longName(addr);
		} else {
			return null;
		}
		
	}
	
	public String getMimeType() {
		
		if (addr != 0) {
			return AVInputFormat.mimeType(addr);
		} else {
			return null;
		}
		
	}
	
	public String getName() {
		
		if (addr != 0) {
			return AVInputFormat.name(addr);
		} else {
			return null;
		}
		
	}
	
	public long getPointerAddress() {
		
		return addr;
		
	}
	
	public int getPrivDataSize() {
		
		if (addr != 0) {
			return AVInputFormat.privDataSize(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getRawCodecId() {
		
		if (addr != 0) {
			return AVInputFormat.rawCodecId(addr);
		} else {
			return 0;
		}
		
	}
	
}
