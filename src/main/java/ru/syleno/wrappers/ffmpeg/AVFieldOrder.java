package ru.syleno.wrappers.ffmpeg;

/**
 * Field order of interlaced video.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVFieldOrder
{
    AV_FIELD_UNKNOWN(0),
    AV_FIELD_PROGRESSIVE(1),
    AV_FIELD_TT(2),
    AV_FIELD_BB(3),
    AV_FIELD_TB(4),
    AV_FIELD_BT(5);

    private final int value;

    AVFieldOrder(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVFieldOrder e)
    {
        return e.value;
    }

    public static AVFieldOrder getValue(int value)
    {
        for (AVFieldOrder e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
