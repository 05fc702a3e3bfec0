package ru.syleno.wrappers.ffmpeg;

/**
 * Type of packet side data.
 * Each constant carries FFmpeg's numeric value (libavutil/libavcodec headers); getOrdinal gives
 * that value to the native side and getValue maps a native value back, or null for one not listed.
 */
public enum AVPacketSideDataType
{
    AV_PKT_DATA_PALETTE(0),
    AV_PKT_DATA_NEW_EXTRADATA(1),
    AV_PKT_DATA_PARAM_CHANGE(2),
    AV_PKT_DATA_H263_MB_INFO(3),
    AV_PKT_DATA_REPLAYGAIN(4),
    AV_PKT_DATA_DISPLAYMATRIX(5),
    AV_PKT_DATA_STEREO3D(6),
    AV_PKT_DATA_AUDIO_SERVICE_TYPE(7),
    AV_PKT_DATA_QUALITY_STATS(8),
    AV_PKT_DATA_FALLBACK_TRACK(9),
    AV_PKT_DATA_CPB_PROPERTIES(10),
    AV_PKT_DATA_SKIP_SAMPLES(11),
    AV_PKT_DATA_JP_DUALMONO(12),
    AV_PKT_DATA_STRINGS_METADATA(13),
    AV_PKT_DATA_SUBTITLE_POSITION(14),
    AV_PKT_DATA_MATROSKA_BLOCKADDITIONAL(15),
    AV_PKT_DATA_WEBVTT_IDENTIFIER(16),
    AV_PKT_DATA_WEBVTT_SETTINGS(17),
    AV_PKT_DATA_METADATA_UPDATE(18),
    AV_PKT_DATA_MPEGTS_STREAM_ID(19),
    AV_PKT_DATA_MASTERING_DISPLAY_METADATA(20),
    AV_PKT_DATA_SPHERICAL(21),
    AV_PKT_DATA_CONTENT_LIGHT_LEVEL(22),
    AV_PKT_DATA_A53_CC(23),
    AV_PKT_DATA_ENCRYPTION_INIT_INFO(24),
    AV_PKT_DATA_ENCRYPTION_INFO(25),
    AV_PKT_DATA_AFD(26),
    AV_PKT_DATA_PRFT(27),
    AV_PKT_DATA_ICC_PROFILE(28),
    AV_PKT_DATA_DOVI_CONF(29),
    AV_PKT_DATA_S12M_TIMECODE(30),
    AV_PKT_DATA_DYNAMIC_HDR10_PLUS(31);

    private final int value;

    AVPacketSideDataType(int value)
    {
        this.value = value;
    }

    public static int getOrdinal(AVPacketSideDataType e)
    {
        return e.value;
    }

    public static AVPacketSideDataType getValue(int value)
    {
        for (AVPacketSideDataType e : values())
            if (e.value == value)
                return e;
        return null;
    }
}
