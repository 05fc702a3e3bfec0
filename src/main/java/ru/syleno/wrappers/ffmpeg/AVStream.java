/*
 * Exposes the fields of a native stream record, addressed by a raw pointer, through paired static
 * native getters and setters. Scalars pass straight through. Rational fields travel as two-int
 * arrays packed into AVRational objects. Linked records such as the codec context, codec
 * parameters and side data travel as raw addresses wrapped in their own classes. The wrapper
 * neither allocates nor frees the stream. Each accessor checks the address first, so zero gives
 * defaults of 0 or null and setters do nothing.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVStream {
	
	private native static int[] gAvgFrameRate(long addr);
	private native static long gCodec(long addr);
	private native static int gCodecInfoNbFrames(long addr);
	private native static long gCodecPar(long addr);
	private native static int gDisposition(long addr);
	private native static long gDuration(long addr);
	private native static int gEventFlags(long addr);
	private native static int gId(long addr);
	private native static int gIndex(long addr);
	private native static long gNbFrames(long addr);
	private native static int gNbSideData(long addr);
	private native static int gPtsWrapBits(long addr);
	private native static int[] gSampleAspectRatio(long addr);
	private native static long gSideData(long addr);
	private native static int gSkipSamples(long addr);
	private native static long gStartTime(long addr);
	private native static int[] gTimeBase(long addr);
	private native static void sAvgFrameRate(long addr, int[] avg_frame_rate);
	private native static void sCodec(long addr, long codec);
	private native static void sCodecInfoNbFrames(long addr, int codec_info_nb_frames);
	private native static void sDisposition(long addr, int disposition);
	private native static void sDuration(long addr, long duration);
	private native static void sEventFlags(long addr, int event_flags);
	private native static void sId(long addr, int id);
	private native static void sIndex(long addr, int index);
	private native static void sNbFrames(long addr, long nb_frames);
	private native static void sNbSideData(long addr, int nb_side_data);
	private native static void sPtsWrapBits(long addr, int pts_wrap_bits);
	private native static void sSampleAspectRatio(long addr, int[] sample_aspect_ratio);
	private native static void sSideData(long addr, long side_data);
	private native static void sStartTime(long addr, long start_time);
	
	static {
		System.loadLibrary("ffmpeg-wrapper");
	}
	
	/**
	 * Never zero in a constructed instance, since the constructor throws on zero; no method here
	 * changes it.
	 */
	private long addr = 0;
	
	public AVStream(long addr) throws WrongPointerException {
		this.addr = addr;
		if (addr == 0)
			throw new WrongPointerException("Wrong address.");
	}
	
	/**
	 * The native array is read as element 0 and then element 1 and handed to AVRational in that
	 * order; an array shorter than two elements would throw ArrayIndexOutOfBoundsException.
	 */
	public AVRational getAvgFrameRate() {
		
		if (addr != 0) {
			int[] tmp = AVStream.gAvgFrameRate(addr);
			return new AVRational(tmp[0], tmp[1]);
		} else {
			return null;
		}
		
	}
	
	/**
	 * A zero codec pointer makes the AVCodecContext constructor throw; the exception is printed
	 * and control falls through to the shared null return.
	 */
	public AVCodecContext getCodec() {
		
		if (addr != 0) {
			try {
				return new AVCodecContext(AVStream.gCodec(addr));
			} catch (WrongPointerException e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	
	public int getCodecInfoNbFrames() {
		
		if (addr != 0) {
			return AVStream.gCodecInfoNbFrames(addr);
		} else {
			return 0;
		}
		
	}
	
	/**
	 * Same pattern as getCodec: a zero parameters pointer is printed and turned into null.
	 */
	public AVCodecParameters getCodecPar() {
		
		if (addr != 0) {
			try {
				return new AVCodecParameters(AVStream.gCodecPar(addr));
			} catch (WrongPointerException e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	
	public int getDisposition() {
		
		if (addr != 0) {
			return AVStream.gDisposition(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getDuration() {
		
		if (addr != 0) {
			return AVStream.gDuration(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getEventFlags() {
		
		if (addr != 0) {
			return AVStream.gEventFlags(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getId() {
		
		if (addr != 0) {
			return AVStream.gId(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getIndex() {
		
		if (addr != 0) {
			return AVStream.gIndex(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getNbFrames() {
		
		if (addr != 0) {
			return AVStream.gNbFrames(addr);
		} else {
			return 0;
		}
		
	}
	
	public int getNbSideData() {
		
		if (addr != 0) {
			return AVStream.gNbSideData(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getPointerAddress() {
		
		return addr;
		
	}
	
	public int getPtsWrapBits() {
		
		if (addr != 0) {
			return AVStream.gPtsWrapBits(addr);
		} else {
			return 0;
		}
		
	}
	
	public AVRational getSampleAspectRatio() {
		
		if (addr != 0) {
			int[] tmp = AVStream.gSampleAspectRatio(addr);
			return new AVRational(tmp[0], tmp[1]);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Wraps the pointer returned by native code in a single AVPacketSideData object; the entry
	 * count is read separately through getNbSideData.
	 */
	public AVPacketSideData getSideData() {

		if (addr != 0) {
			try {
				return new AVPacketSideData(AVStream.gSideData(addr));
			} catch (WrongPointerException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		
	}
	
	public int getSkipSamples() {
		
		if (addr != 0) {
			return AVStream.gSkipSamples(addr);
		} else {
			return 0;
		}
		
	}
	
	public long getStartTime() {
		
		if (addr != 0) {
			return AVStream.gStartTime(addr);
		} else {
			return 0;
		}
		
	}
	
	/**
	 * Builds a new AVRational on every call from the two native ints; this class has no matching
	 * setter, so the time base can only be read here.
	 */
	public AVRational getTimeBase() {
		
		if (addr != 0) {
			int[] tmp = AVStream.gTimeBase(addr);
			return new AVRational(tmp[0], tmp[1]);
		} else {
			return null;
		}

	}
	
	/**
	 * Sends the rational as the int array from getNumber(); a null argument throws
	 * NullPointerException.
	 */
	public void setAvgFrameRate(AVRational avg_frame_rate) {
		
		if (addr != 0) {
			sAvgFrameRate(addr, avg_frame_rate.getNumber());
		}
		
	}
	
	/**
	 * Passes only the context's raw address; a null argument throws NullPointerException.
	 */
	public void setCodec(AVCodecContext codec) {
		
		if (addr != 0) {
			sCodec(addr, codec.getPointerAddress());
		}
		
	}
	
	public void setCodecInfoNbFrames(int codec_info_nb_frames) {
		
		if (addr != 0) {
			sCodecInfoNbFrames(addr, codec_info_nb_frames);
		}
		
	}
	
	public void setDisposition(int disposition) {
		
		if (addr != 0) {
			sDisposition(addr, disposition);
		}
		
	}
	
	public void setDuration(long duration) {
		
		if (addr != 0) {
			sDuration(addr, duration);
		}
		
	}
	
	public void setEventFlags(int event_flags) {
		
		if (addr != 0) {
			sEventFlags(addr, event_flags);
		}
		
	}
	
	public void setId(int id) {
		
		if (addr != 0) {
			sId(addr, id);
		}
		
	}
	
	public void setIndex(int index) {
		
		if (addr != 0) {
			sIndex(addr, index);
		}
		
	}
	
	public void setNbFrames(long nb_frames) {
		
		if (addr != 0) {
			sNbFrames(addr, nb_frames);
		}
		
	}
	
	/**
	 * Writes the count on its own; setSideData does not adjust it, so the caller keeps the count
	 * and the pointer consistent.
	 */
	public void setNbSideData(int nb_side_data) {
		
		if (addr != 0) {
			sNbSideData(addr, nb_side_data);
		}
		
	}
	
	public void setPtsWrapBits(int pts_wrap_bits) {
		
		if (addr != 0) {
			sPtsWrapBits(addr, pts_wrap_bits);
		}
		
	}
	
	public void setSampleAspectRatio(AVRational sample_aspect_ratio) {
		
		if (addr != 0) {
			sSampleAspectRatio(addr, sample_aspect_ratio.getNumber());
		}
		
	}
	
	/**
	 * Passes the entry's raw address; a null argument throws NullPointerException.
	 */
	public void setSideData(AVPacketSideData side_data) {
		
		if (addr != 0) {
			sSideData(addr, side_data.getPointerAddress());
		}
		
	}
	
	public void setStartTime(long start_time) {
		
		if (addr != 0) {
			sStartTime(addr, start_time);
		}
		
	}
	
}
