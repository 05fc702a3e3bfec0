/*
 * Holds a native resampler address. The address constructor rejects 0, and finalize only clears
 * the field without making any native release call.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class SwrContext {
	private long addr;

	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	public SwrContext() {
		
	}
	
	public SwrContext(long addr) throws WrongPointerException {
		if (addr == 0) {
			throw new WrongPointerException("Wrong address.");
		}
		this.addr = addr;
	}

	@Override
	protected void finalize() throws Throwable {
		if (addr != 0) {
			addr = 0;
		}
		super.finalize();
	}
}
