package ru.syleno.wrappers.ffmpeg;

/**
 * The text of an FFmpeg error code (av_strerror), from the wrapper library.
 */
public class AVError {
    static {
        System.loadLibrary("ffmpeg-wrapper");
    }

    public static native String getErrStr(int errnum);
}
