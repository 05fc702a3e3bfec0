/*
 * Wraps a native side-data entry by raw pointer. Its payload moves as a byte array, and its type
 * moves as an integer: getOrdinal produces it from an AVPacketSideDataType, and getValue turns it
 * back. A zero address is refused at construction, and every accessor also skips the native call
 * when the address is zero.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVPacketSideData {
	
	private native static byte[] gData(long addr);
	private native static int gType(long addr);
	private native static void sData(long addr, byte[] data);
	private native static void sType(long addr, int type);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	private long addr = 0;
	
	public AVPacketSideData(long addr) throws WrongPointerException {
		this.addr = addr;
		if (addr == 0)
			throw new WrongPointerException("Wrong address.");
	}

	public byte[] getData() {
		
		if (addr != 0) {
			return AVPacketSideData.gData(addr);
		} else {
			return null;
		}
		
	}
	
	public long getPointerAddress() {

		return addr;

	}

	public AVPacketSideDataType getType() {

		if (addr != 0) {
			return AVPacketSideDataType.getValue(AVPacketSideData.gType(addr));
		} else {
			return null;
		}

	}

	public void setData(byte[] data) {

		if (addr != 0) {
			AVPacketSideData.sData(addr, data);
		}

	}

	public void setType(AVPacketSideDataType type) {

		if (addr != 0) {
			AVPacketSideData.sType(addr, AVPacketSideDataType.getOrdinal(type));
		}

	}
	
}
