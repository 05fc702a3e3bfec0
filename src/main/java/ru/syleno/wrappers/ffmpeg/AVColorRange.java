package ru.syleno.wrappers.ffmpeg;

/**
 * Color range.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVColorRange
{
    AVCOL_RANGE_UNSPECIFIED(0),
    AVCOL_RANGE_MPEG(1),
    AVCOL_RANGE_JPEG(2);

    private final int value;

    AVColorRange(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVColorRange e)
    {
        return e.value;
    }

    public static AVColorRange getValue(int value)
    {
        for (AVColorRange e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
