/*
 * Reads properties of a media file through native methods from the "ffmpeg-wrapper" library,
 * loaded when the class initializes. The constructor hands the path to native init. Java never
 * assigns the two fields, so only native code can make them nonzero.
 */
package ru.syleno.wrappers.ffmpeg;

public class FileProps {

    static {
        System.loadLibrary("ffmpeg-wrapper");
    }

    public enum CodecID {

    }

    private long avformat_ctx;
    private int stream_idx;

    private native void init(String path);

    private native int getCodecId();

    public native long getBitrate();

    public native int getBitsPerSample();

    public native int getChannelCount();

    public native int getSampleRate();

    public native long getDuration();

    public native void close();

    public FileProps(String path) {
        init(path);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Both fields default to zero. A context left at zero skips close even when stream_idx is
        // 0.
        if (avformat_ctx != 0 && stream_idx >= 0) {
            close();
        }
    }
}
