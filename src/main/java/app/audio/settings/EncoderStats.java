package app.audio.settings;

/**
 * Plain mutable holder. Fields have no checks and start at zero.
 */
final class EncoderStats {

    public long startOffset;
    public long endOffset;
    public long firstTimestamp;
    public long lastTimestamp;
    public int totalBytes;
    public int peakBytes;
    public long pausedTime;
    public long elapsedTime;
    public int channelCount;
    public int sampleRate;
    public long minBitrate;
    public long maxBitrate;

    // The WAV header BitDepthSettings writes: RIFF size, "WAVE", the fmt chunk and the data chunk.
    public long riffSize;
    public long format;
    public long fmtId;
    public long fmtSize;
    public int audioFormat;
    public int channels;
    public long byteRate;
    public int blockAlign;
    public int bitsPerSample;
    public long dataId;
    public long dataSize;

}
