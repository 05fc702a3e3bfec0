package app.audio3;

/**
 * Holds the WAV header fields read by WavDecoder
 */
final class WavHeader {

    // WAVE fmt
    public int audioFormat;
    public int channels;
    public long sampleRate;
    public long byteRate;
    public int bitsPerSample;

    public long fmtSize;

    // data
    public String chunkId2;
    public long chunkSize2;
}
