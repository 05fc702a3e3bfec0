/*
 * Wraps a native image scaler addressed by a long, plus a static helper that turns an RGB24 byte
 * buffer into int rows. free releases the native context once and zeroes the address. After that,
 * further free calls and finalize do nothing, and scale returns null.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class SwsContext {
	private long addr;
	
	/**
	 * The native call must return an int[][] instance for the cast to succeed, and a null result
	 * passes through as null.
	 */
	public static int[][] getIntArray(byte[] src, int w, int h) {
		Object[] res = getRgb24(src, w, h);
		
		if (res != null) {
			return (int[][])res;
		}
		else {
			return null;
		}
	}
	
	private static native long alloc();
	private static native void free(long addr);
	
	private static native long getContext(
			int srcW, int srcH, int srcFormat, int dstW, int dstH, int dstFormat, 
			int flags, long srcFilter, long dstFilter, double[] param);	
	
	private static native Object[] getRgb24(byte[] src, int w, int h);
	
	private static native Object[] scale(long ctx, byte[][] src, int[] strd, int offs, int hgt);

	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	public SwsContext() {
		addr = alloc();
	}
	
	public SwsContext(int srcW, int srcH, AVPixelFormat srcFormat, int dstW, int dstH, AVPixelFormat dstFormat, 
			int flags, double[] param) {
		// Pixel formats go to native code as ordinals, and both filter addresses are passed as 0.
		addr = getContext(srcW, srcH, AVPixelFormat.getOrdinal(srcFormat), dstW, dstH, AVPixelFormat.getOrdinal(dstFormat), flags, 0, 0, param);
	}
	
	public SwsContext(long addr) throws WrongPointerException {
		this.addr = addr;
		
		if (addr == 0) {
			throw new WrongPointerException("Wrong address.");
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		free();
		super.finalize();
	}
	
	public void free() {
		if (addr != 0) {
			free(addr);
			addr = 0;
		}				
	}
	
	public long getPointerAddress() {
		return addr;
	}
	
	public byte[][] scale(byte[][] src, int[] strd, int offs, int hgt) {
		if (addr != 0) {
			return (byte[][])scale(addr, src, strd, offs, hgt);
		}
		else {
			return null;
		}
	}
}
