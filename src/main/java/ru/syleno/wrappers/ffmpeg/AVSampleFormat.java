package ru.syleno.wrappers.ffmpeg;

/**
 * Sample format of decoded audio.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVSampleFormat
{
    AV_SAMPLE_FMT_NONE(-1),
    AV_SAMPLE_FMT_U8(0),
    AV_SAMPLE_FMT_S16(1),
    AV_SAMPLE_FMT_S32(2),
    AV_SAMPLE_FMT_FLT(3),
    AV_SAMPLE_FMT_DBL(4),
    AV_SAMPLE_FMT_U8P(5),
    AV_SAMPLE_FMT_S16P(6),
    AV_SAMPLE_FMT_S32P(7),
    AV_SAMPLE_FMT_FLTP(8),
    AV_SAMPLE_FMT_DBLP(9),
    AV_SAMPLE_FMT_S64(10),
    AV_SAMPLE_FMT_S64P(11);

    private final int value;

    AVSampleFormat(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVSampleFormat e)
    {
        return e.value;
    }

    public static AVSampleFormat getValue(int value)
    {
        for (AVSampleFormat e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
