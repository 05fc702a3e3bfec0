package ru.syleno.wrappers.ffmpeg;

/**
 * Chroma sample location.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVChromaLocation
{
    AVCHROMA_LOC_UNSPECIFIED(0),
    AVCHROMA_LOC_LEFT(1),
    AVCHROMA_LOC_CENTER(2),
    AVCHROMA_LOC_TOPLEFT(3),
    AVCHROMA_LOC_TOP(4),
    AVCHROMA_LOC_BOTTOMLEFT(5),
    AVCHROMA_LOC_BOTTOM(6);

    private final int value;

    AVChromaLocation(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVChromaLocation e)
    {
        return e.value;
    }

    public static AVChromaLocation getValue(int value)
    {
        for (AVChromaLocation e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
