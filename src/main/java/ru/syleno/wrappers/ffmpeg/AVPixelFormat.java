package ru.syleno.wrappers.ffmpeg;

/**
 * Pixel formats the code names.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVPixelFormat
{
    AV_PIX_FMT_NONE(-1),
    AV_PIX_FMT_RGB24(2);

    private final int value;

    AVPixelFormat(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVPixelFormat e)
    {
        return e.value;
    }

    public static AVPixelFormat getValue(int value)
    {
        for (AVPixelFormat e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
