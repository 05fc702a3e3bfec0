/*
 * Lists the transfer-characteristic constants and converts between them and native numbers. Two
 * pairs of names share a number, so declaration order matches native numbers only up to index 16.
 * The switches map the later constants down and back.
 */
package ru.syleno.wrappers.ffmpeg;

public enum AVColorTransferCharacteristic
{
    AVCOL_TRC_RESERVED0    ,
    AVCOL_TRC_BT709        ,
    AVCOL_TRC_UNSPECIFIED  ,
    AVCOL_TRC_RESERVED     ,
    AVCOL_TRC_GAMMA22      , 
    AVCOL_TRC_GAMMA28      , 
    AVCOL_TRC_SMPTE170M    ,
    AVCOL_TRC_SMPTE240M    ,
    AVCOL_TRC_LINEAR       ,
    AVCOL_TRC_LOG          ,
    AVCOL_TRC_LOG_SQRT     ,
    AVCOL_TRC_IEC61966_2_4 , // IEC 61966-2-4
    AVCOL_TRC_BT1361_ECG   , // ITU-R BT1361 Extended Colour Gamut
    AVCOL_TRC_IEC61966_2_1 , // IEC 61966-2-1 (sRGB or sYCC)
    AVCOL_TRC_BT2020_10    , // ITU-R BT2020 for 10-bit system
    AVCOL_TRC_BT2020_12    , // ITU-R BT2020 for 12-bit system
    AVCOL_TRC_SMPTE2084    , // SMPTE ST 2084 for 10-, 12-, 14- and 16-bit systems
    AVCOL_TRC_SMPTEST2084  ,
    AVCOL_TRC_SMPTE428     , // SMPTE ST 428-1
    AVCOL_TRC_SMPTEST428_1 ,
    AVCOL_TRC_ARIB_STD_B67 , // ARIB STD-B67, known as "Hybrid log-gamma"
    AVCOL_TRC_NB           ,

    
    ;

    // maps the Java constant to FFmpeg's numeric value; aliases share a value
    public static int getOrdinal(AVColorTransferCharacteristic avColorTransferCharacteristic)
    {
        int ordinal = -1;
        // Indices 0–16 end at AVCOL_TRC_SMPTE2084. Its alias at index 17 also maps to 16, and both
        // 428 names map to 17, so AVCOL_TRC_ARIB_STD_B67 at index 20 maps to 18 and AVCOL_TRC_NB
        // at 21 maps to 19. A null argument throws NullPointerException.
        if (avColorTransferCharacteristic.ordinal() >= 0 && avColorTransferCharacteristic.ordinal() <= 16)
            ordinal = avColorTransferCharacteristic.ordinal();
        else
            switch (avColorTransferCharacteristic)
            {
                case AVCOL_TRC_SMPTEST2084:
                    ordinal = 16;
                    break;
                case AVCOL_TRC_SMPTE428:
                case AVCOL_TRC_SMPTEST428_1:
                    ordinal = 17;
                    break;
                case AVCOL_TRC_ARIB_STD_B67:
                    ordinal = 18;
                    break;
                case AVCOL_TRC_NB:
                    ordinal = 19;
                    break;
            }
        return ordinal;
    }

    public static AVColorTransferCharacteristic getValue(int val)
    {
        // Code 16 returns AVCOL_TRC_SMPTE2084 and 17 returns AVCOL_TRC_SMPTE428, so neither alias
        // is ever produced. Indexing values() works only because indices 0–16 still match the
        // native numbers.
        if (val >= 0 && val <= 16)
            return AVColorTransferCharacteristic.values()[val];
        else
            switch (val)
            {
                case   17:
                    return AVColorTransferCharacteristic.AVCOL_TRC_SMPTE428;
                case   18:
                    return AVColorTransferCharacteristic.AVCOL_TRC_ARIB_STD_B67;
                case   19:
                    return AVColorTransferCharacteristic.AVCOL_TRC_NB;
                default:
                    return null;
            }
    }
}
