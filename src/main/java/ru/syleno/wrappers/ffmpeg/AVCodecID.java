package ru.syleno.wrappers.ffmpeg;

/**
 * The codec ids the app maps to its CodecType.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVCodecID
{
    AV_CODEC_ID_NONE(0),
    AV_CODEC_ID_MP1(86058),
    AV_CODEC_ID_MP2(86016),
    AV_CODEC_ID_MP3(86017),
    AV_CODEC_ID_AAC(86018),
    AV_CODEC_ID_AC3(86019),
    AV_CODEC_ID_VORBIS(86021),
    AV_CODEC_ID_WMAV1(86023),
    AV_CODEC_ID_WMAV2(86024),
    AV_CODEC_ID_FLAC(86028),
    AV_CODEC_ID_ALAC(86032),
    AV_CODEC_ID_WAVPACK(86041),
    AV_CODEC_ID_MUSEPACK7(86044),
    AV_CODEC_ID_MUSEPACK8(86050),
    AV_CODEC_ID_OPUS(86076),
    AV_CODEC_ID_AMR_NB(73728),
    AV_CODEC_ID_AMR_WB(73729);

    private final int value;

    AVCodecID(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVCodecID e)
    {
        return e.value;
    }

    public static AVCodecID getValue(int value)
    {
        for (AVCodecID e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
