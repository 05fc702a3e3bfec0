/*
 * Describes one stream: codec id, media type, and either video properties or audio properties but
 * never both. The AVStream constructor reads these from the stream's codec parameters. The other
 * two constructors take them ready-made and are the only ones that set codecLong.
 */
package ru.syleno.wrappers.ffmpeg;

public class StreamInfo {
	private AVCodecID codecId;
	private AVMediaType mediaType;
	private String codecLong;
	private VideoStreamProps videoProps;
	private AudioStreamProps audioProps;
	
	protected StreamInfo(String codecLong, AVCodecID codecId, AVMediaType mediaType, VideoStreamProps videoProps) {
		this.codecLong = codecLong;
		this.codecId = codecId;
		this.mediaType = mediaType;
		this.videoProps = videoProps;		
	}
	
	protected StreamInfo(String codecLong, AVCodecID codecId, AVMediaType mediaType, AudioStreamProps audioProps) {
		this.codecLong = codecLong;
		this.codecId = codecId;
		this.mediaType = mediaType;
		this.audioProps = audioProps;		
	}
	
	/**
	 * A null stream leaves every field null, and for media types other than audio and video both
	 * property objects stay null.
	 */
	protected StreamInfo(AVStream stream) {
		if (stream != null) {
			codecId = stream.getCodecPar().getCodecId();
			mediaType = stream.getCodecPar().getCodecType();
			if (mediaType == AVMediaType.AVMEDIA_TYPE_VIDEO) {
				int w = stream.getCodecPar().getWidth();
				int h = stream.getCodecPar().getHeight();
				
				double fps = stream.getAvgFrameRate().getDouble();
				double dts = stream.getDuration();
				// Converts the duration from time-base ticks to seconds: 270000 ticks with a
				// 1/90000 time base give 3.0.
				double duration = dts * stream.getTimeBase().getDouble(); 
				
				// The codec parameters' format code is read as a pixel format here and as a sample
				// format in the audio branch.
				AVPixelFormat pxf = AVPixelFormat.getValue(stream.getCodecPar().getFormat());
				
				AVRational par = stream.getCodecPar().getSampleAspectRatio();
				
				videoProps = new VideoStreamProps(w, h, fps, duration, pxf, par);
			}
			else if (mediaType == AVMediaType.AVMEDIA_TYPE_AUDIO) {
				int chanNum = stream.getCodecPar().getChannels();
				int freq = stream.getCodecPar().getSampleRate();
				int bits = stream.getCodecPar().getBitsPerCodedSample();
				AVSampleFormat sfmt = AVSampleFormat.getValue(stream.getCodecPar().getFormat());
				
				audioProps = new AudioStreamProps(chanNum, freq, bits, sfmt);
			}
		}
	}
	
	public AudioStreamProps getAudioProps() {
		return audioProps;
	}

	public AVCodecID getCodecId() {
		return codecId;
	}


	public String getCodecLong() {
		return codecLong;
	}

	public AVMediaType getMediaType() {
		return mediaType;
	}
	
	public VideoStreamProps getVideoProps() {
		return videoProps;
	}



	/**
	 * Built only inside StreamInfo, since its constructor is private. durationTs holds the
	 * duration in seconds computed by the AVStream constructor.
	 */
	public static class VideoStreamProps {
		private int width;
		private int height;
		private double fps;
		private double durationTs;
		private AVPixelFormat pixelFormat;
		/**
		 * Taken from the codec parameters' sample aspect ratio.
		 */
		private AVRational pixelAspectRatio;
		
		private VideoStreamProps(int width, int height, double fps, double duration, AVPixelFormat pxf, AVRational asp) {
			this.width = width;
			this.height = height;
			this.fps = fps;
			durationTs = duration;
			pixelFormat = pxf;
			pixelAspectRatio = asp;
		}

		public double getDurationTs() {
			return durationTs;
		}

		public double getFps() {
			return fps;
		}

		public int getHeight() {
			return height;
		}

		public AVRational getPixelAspectRatio() {
			return pixelAspectRatio;
		}

		public AVPixelFormat getPixelFormat() {
			return pixelFormat;
		}

		public int getWidth() {
			return width;
		}
		
		
	}
	
	/**
	 * Built only by StreamInfo. bitsPerSample is the bits per coded sample from the codec
	 * parameters.
	 */
	public static class AudioStreamProps {
		private int channels;
		private int sampleRate;
		private int bitsPerSample;
		private AVSampleFormat sampleFormat;
		
		private AudioStreamProps(int channels, int sampleRate, int bits, AVSampleFormat sfmt) {
			this.channels = channels;
			this.sampleRate = sampleRate;
			bitsPerSample = bits;
			this.sampleFormat = sfmt;
		}

		public int getBitsPerSample() {
			return bitsPerSample;
		}

		public int getChannels() {
			return channels;
		}

		public AVSampleFormat getSampleFormat() {
			return sampleFormat;
		}

		public int getSampleRate() {
			return sampleRate;
		}		
	}
}
