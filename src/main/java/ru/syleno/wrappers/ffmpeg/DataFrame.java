/*
 * Holds one decoded frame tagged with its stream index. It is either interleaved short audio
 * samples with a channel count and sample rate, or a two-dimensional int array with a width and
 * height for video. The constructor used decides the type and leaves the other kind's fields at 0
 * or null.
 */
package ru.syleno.wrappers.ffmpeg;

public class DataFrame {
	
	public static enum DataType {
		VIDEO,
		AUDIO,
		NONE
	}

	private short[] aData;
	private int channels;
	private DataType dataType = DataType.NONE;
	private int height;
	private int sampleRate;
	private int streamIdx = -1;
	private int width;
	private int[][] vData;
	
	protected DataFrame(int streamIdx, int channels, int sampleRate, short[] data) {
		this.streamIdx = streamIdx;
		this.dataType = DataType.AUDIO;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.aData = data;
	}
	
	protected DataFrame(int streamIdx, int width, int height, int[][] data) {
		this.streamIdx = streamIdx;
		this.dataType = DataType.VIDEO;
		this.width = width;
		this.height = height;
		this.vData = data;
	}
	
	public short[] getAudioData() {
		return aData;
	}
	
	public int getChannels() {
		return channels;
	}
	
	public DataType getDataType() {
		return dataType;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * Samples are interleaved frame by frame: with 2 channels, channel 1 at index 3 is element
	 * 3*2+1 = 7.
	 */
	public short getSample(int channel, int index) {
		return aData[(index * channels) + channel];
	}
	
	public int getSampleRate() {
		return sampleRate;
	}
	
	/**
	 * Counts samples per channel, e.g. 2048 shorts over 2 channels gives 1024; video frames give
	 * -1.
	 */
	public int getSamples() {
		if ((aData != null) && (dataType == DataType.AUDIO))
			return aData.length / channels;
		else
			return -1;
	}
	
	public int getStreamIdx() {
		return streamIdx;
	}
	
	public int[][] getVideoFrame() {
		return vData;
	}
	
	public int getWidth() {
		return width;
	}

	public void setSample(int channel, int index, short sample) {
		aData[(index * channels) + channel] = sample;
	}
}
