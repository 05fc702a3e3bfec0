package ru.syleno.wrappers.ffmpeg;

/**
 * Media type of a stream.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVMediaType
{
    AVMEDIA_TYPE_UNKNOWN(-1),
    AVMEDIA_TYPE_VIDEO(0),
    AVMEDIA_TYPE_AUDIO(1),
    AVMEDIA_TYPE_DATA(2),
    AVMEDIA_TYPE_SUBTITLE(3),
    AVMEDIA_TYPE_ATTACHMENT(4);

    private final int value;

    AVMediaType(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVMediaType e)
    {
        return e.value;
    }

    public static AVMediaType getValue(int value)
    {
        for (AVMediaType e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
