/*
 * Opens a media file, sets up a decoder for each audio and video stream, and decodes one packet
 * per call, turning video frames into RGB pixel rows at a chosen size. The constructor fills three
 * arrays indexed by stream number: stream info, decoder contexts and scaler contexts. Entries stay
 * null for other kinds of stream. getNextFrame looks up all three by the packet's stream index,
 * the stream queries read only streamsInfo, and setPosition seeks the shared format context.
 */
package ru.syleno.wrappers.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ru.syleno.wrappers.WrongPointerException;

public class FileReader {
	private int currentStream;
	private double currentTs;
	private boolean eof;
	private int destW;
	private int destH;
	private AVCodecContext[] avCodecContexts;
	private AVFormatContext avFormatContext;
	private String srcFileName;
	private AVStream[] streams;
	private StreamInfo[] streamsInfo;
	private SwsContext[] swsContexts;
	
	public FileReader(String fname, int dw, int dh) throws IOException {
		this.srcFileName = fname;
		
		File file = new File(srcFileName);
		if (!file.exists() || !file.canRead()) {
			throw new IOException("Cannot read the file " + file);
		}
		
		// Native setup errors are thrown as IOException.
		try {
			AVCodec.registerAll();
			avFormatContext = AVFormatContext.openInput(fname);
			avFormatContext.findStreamInfo();
			streams = avFormatContext.getStreams();
			avCodecContexts = new AVCodecContext[streams.length];
			streamsInfo = new StreamInfo[streams.length];
			swsContexts = new SwsContext[streams.length];
			
			// get stream's properties
			for (int i = 0; i < streams.length; i++) {
				AVStream stream = streams[i];
				AVCodecParameters codecPar = stream.getCodecPar();
				AVMediaType mt = codecPar.getCodecType();
				if (mt == AVMediaType.AVMEDIA_TYPE_AUDIO || mt == AVMediaType.AVMEDIA_TYPE_VIDEO) {
					streamsInfo[i] = new StreamInfo(stream);
					// The decoder found for the codec id gets the stream's extra data copied into
					// its context before it is opened.
					avCodecContexts[i] = AVCodecContext.allocContext3(AVCodec.findDecoder(codecPar.getCodecId()));
					avCodecContexts[i].setExtraData(codecPar.getExtraData());
					avCodecContexts[i].openCodec2(AVCodec.findDecoder(codecPar.getCodecId()), null);
					if (mt == AVMediaType.AVMEDIA_TYPE_VIDEO) {
						StreamInfo.VideoStreamProps vsp = streamsInfo[i].getVideoProps();
						// A non-positive dw or dh selects the source size, and the replaced dw and
						// dh carry over to later video streams. With 0x0 and a first video stream
						// of 1280x720, every video stream is scaled to 1280x720. destW and destH
						// end up with the values set by the last video stream.
						if (dw <=0 || dh <= 0) {
							dw = vsp.getWidth();
							dh = vsp.getHeight();
						}
						destW = dw;
						destH = dh;
						
						swsContexts[i] = new SwsContext(
								vsp.getWidth(), vsp.getHeight(), vsp.getPixelFormat(), 
								dw, dh, AVPixelFormat.AV_PIX_FMT_RGB24, 0, null);						
					}
				}
			}
			
		} catch (AVFormatContext.DemuxerException e) {
			throw new IOException(e);
		} catch (AVCodecContext.CodecOpeningException e) {
			throw new IOException(e);
		} catch (WrongPointerException e) {
			throw new IOException(e);
		}		
	}
	
	public Integer[] getAudioStreams() {
		if (streams != null) {
			ArrayList<Integer> list = new ArrayList<>();
			for (int i = 0; i < streams.length; i++) {
				// streams other than audio and video have no info
				if (streamsInfo[i] != null && streamsInfo[i].getMediaType() == AVMediaType.AVMEDIA_TYPE_AUDIO) {
					list.add(i);
				}
			}
			
			return list.toArray(new Integer[list.size()]);
		}
		else {
			return null;
		}
	}
	
	public int getCurrentStream() {
		return currentStream;
	}
	
	public double getCurrentTs() {
		return currentTs;
	}
	
	/**
	 * Returns null when the read fails, which sets eof. It also returns null for packets of
	 * streams without a decoder, for audio packets, for frames with no data and after a
	 * WrongPointerException, so null alone does not mark the end of input. currentStream is
	 * updated on every call, including failed reads.
	 */
	public DataFrame getNextFrame() {
		try {
			AVPacket packet = new AVPacket();
			
			int res = avFormatContext.readFrame(packet);
			
			currentStream = packet.getStreamIndex();
			
			StreamInfo sinfo = streamsInfo[currentStream];						
			AVCodecContext ctx = avCodecContexts[currentStream];
			
			// Packets from streams that have no decoder are released and skipped.
			if (res >= 0 && ctx == null) {
				packet.unref();
				return null;
			}
			
			if (res >= 0) {
				// One packet is sent and one frame received per call, and the frame's planes are
				// checked for emptiness before use.
				ctx.sendPacket(packet);
				AVFrame frame = new AVFrame();
				ctx.receiveFrame(frame);
				
				byte[][] frameData = frame.getData();
				if (frameData != null && frameData.length > 0) {
					
					if (sinfo.getMediaType() == AVMediaType.AVMEDIA_TYPE_VIDEO) {
						SwsContext sctx = swsContexts[currentStream];
						// Source picture height, so the scaler processes the whole frame in one
						// slice starting at row 0.
						int h = sinfo.getVideoProps().getHeight();
						// Uses the first plane of the RGB24 output. result.length / destH is the row
						// stride in bytes and destW * 3 is the used bytes per row; for 640x480 packed,
						// 921600 / 480 = 1920.
						byte[] result = sctx.scale(frameData, frame.getLinesize(), 0, h)[0];
						int[][] pixels = SwsContext.getIntArray(result, result.length / destH, destW * 3);
						frame.unref();
						packet.unref();
						
						return new DataFrame(currentStream, destW, destH, pixels);	
					}
					streamsInfo[currentStream].getMediaType();
				}				
			}
			else {
				eof = true;
			}
		} catch (WrongPointerException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Equals the number of streams in the file, whether audio, video or neither.
	 */
	public int getStreamCount() {
		if (streams != null) {
			return streamsInfo.length;
		}
		
		return 0;
	}
	
	public StreamInfo getStreamInfo(int nStream) {
		// Only the upper bound of nStream is checked, and entries are null for streams that are
		// neither audio nor video.
		if (streams != null && nStream < streams.length) {
			return streamsInfo[nStream];
		}
		
		return null;
	}
	
	public Integer[] getVideoStreams() { 
		if (streams != null) {
			ArrayList<Integer> list = new ArrayList<>();
			for (int i = 0; i < streams.length; i++) {
				// streams other than audio and video have no info
				if (streamsInfo[i] != null && streamsInfo[i].getMediaType() == AVMediaType.AVMEDIA_TYPE_VIDEO) {
					list.add(i);
				}
			}
			
			return list.toArray(new Integer[list.size()]);
		}
		else {
			return null;
		}
	}
	
	public void setPosition(int stream, double position) {
		if (avFormatContext != null) {
			// The position is truncated toward zero before seeking, so 12.9 becomes 12.
			long ts = (long)position;
			try {
				avFormatContext.seekFrame(stream, ts);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
