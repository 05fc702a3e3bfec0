/*
 * Owns or borrows a native packet through a raw pointer and exposes its fields through static
 * native getters and setters. The no-argument constructor allocates and initialises a new packet;
 * the pointer constructor wraps an existing one. free() releases the packet and zeroes the
 * address, and finalize() calls it as a fallback. After that, getters return 0, null or -1 and
 * setters do nothing.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVPacket {
	
	/**
	 * Every native entry point takes the packet address as its first argument; rescaleTs receives
	 * the two time bases as int arrays.
	 */
	private native static long alloc();
	private native static void freePacket(long addr);
	private native static byte[] gData(long addr);
	private native static long gDts(long addr);
	private native static long gDuration(long addr);
	private native static int gFlags(long addr);
	private native static long gPos(long addr);
	private native static long gPts(long addr);
	private native static long gSideData(long addr);
	private native static int gSideDataElems(long addr);
	private native static int gSize(long addr);
	private native static int gStreamIndex(long addr);
	private native static void initPacket(long addr);
	private native static void rescaleTs(long addr, int[] source_base, int[] target_base);
	private native static void sData(long addr, byte[] data);
	private native static void sDts(long addr, long dts);
	private native static void sDuration(long addr, long duration);
	private native static void sFlags(long addr, int flags);
	private native static void sPos(long addr, long pos);
	private native static void sPts(long addr, long pts);
	private native static void sStreamIndex(long addr, int stream_index);
	private native static void unref(long addr);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	private long addr = 0;
	
	/**
	 * Allocation must come first because initPacket needs the new address; unlike the pointer
	 * constructor, no zero check follows.
	 */
	public AVPacket() {
		
		addr = AVPacket.alloc();
		AVPacket.initPacket(addr);
		
	}
	
	public AVPacket(long addr) throws WrongPointerException {
		this.addr = addr;
		if (addr == 0)
			throw new WrongPointerException("Wrong address.");
	}
	
	/**
	 * Calls free() only if it has not already run, so the native packet is released at most once
	 * through this wrapper.
	 */
	@Override
	protected void finalize() throws Throwable {
		
		if (addr != 0) {
			free();
		}
		
		super.finalize();
		
	}
	
	/**
	 * Zeroing the address after freeing turns repeat calls and the later finalize() into no-ops,
	 * so the packet is not freed twice.
	 */
	public void free() {
		
		if (addr != 0) {
			AVPacket.freePacket(addr);
			addr = 0;
		}
		
	}
	
	public byte[] getData() {
		
		if (addr != 0) {
			return AVPacket.gData(addr);
		} else {
			return null;
		}
		
	}
	
	public long getDts() {
		
		if (addr != 0) {
			return AVPacket.gDts(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getDuration() {
		
		if (addr != 0) {
			return AVPacket.gDuration(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getFlags() {
		
		if (addr != 0) {
			return AVPacket.gFlags(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getPointerAddress() {
		
		return addr;
		
	}
	
	public long getPos() {
		
		if (addr != 0) {
			return AVPacket.gPos(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getPts() {
		
		if (addr != 0) {
			return AVPacket.gPts(addr);
		} else {
			return 0;
		}
		
	}
	
	/**
	 * If native code returns a zero side-data pointer, the AVPacketSideData constructor throws;
	 * the exception is printed and null is returned, the same result as for a freed packet.
	 */
	public AVPacketSideData getSideData() {

		if (addr != 0) {
			try {
				return new AVPacketSideData(AVPacket.gSideData(addr));
			} catch (WrongPointerException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		
	}
	
	public int getSideDataElems() {
		
		if (addr != 0) {
			return AVPacket.gSideDataElems(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getSize() {
		
		if (addr != 0) {
			return AVPacket.gSize(addr);
		} else {
			return 0;
		}
		
	}
	
	/**
	 * Falls back to -1, which, unlike 0, cannot be mistaken for the first stream index.
	 */
	public int getStreamIndex() {
		
		if (addr != 0) {
			return AVPacket.gStreamIndex(addr);
		} else {
			return -1;
		}
		
	}
	
	public void initPacket() {
		
		AVPacket.initPacket(addr);
		
	}
	
	/**
	 * Both rationals go to native code as the int arrays from getNumber(); while the packet is
	 * live, a null argument throws NullPointerException.
	 */
	public void rescaleTs(AVRational source_base, AVRational target_base) {
		
		if (addr != 0) {
			AVPacket.rescaleTs(addr, source_base.getNumber(), target_base.getNumber());
		}
		
	}
	
	public void setData(byte[] data) {
		
		if (addr != 0) {
			AVPacket.sData(addr, data);
		}
		
	}
	
	public void setDts(long dts) {
		
		if (addr != 0) {
			AVPacket.sDts(addr, dts);
		}
		
	}
	
	public void setDuration(long duration) {
		
		if (addr != 0) {
			AVPacket.sDuration(addr, duration);
		}
		
	}
	
	public void setFlags(int flags) {
		
		if (addr != 0) {
			AVPacket.sFlags(addr, flags);
		}
		
	}
	
	public void setPos(long pos) {
		
		if (addr != 0) {
			AVPacket.sPos(addr, pos);
		}
		
	}
	
	public void setPts(long pts) {
		
		if (addr != 0) {
			AVPacket.sPts(addr, pts);
		}
		
	}
	
	public void setStreamIndex(int stream_index) {
		
		if (addr != 0) {
			AVPacket.sStreamIndex(addr, stream_index);
		}
		
	}
	
	/**
	 * Unlike free(), this keeps the stored address, so getters and setters still reach native code
	 * afterwards.
	 */
	public void unref() {
		
		if (addr != 0) {
			AVPacket.unref(addr);
		}
		
	}
	
}
