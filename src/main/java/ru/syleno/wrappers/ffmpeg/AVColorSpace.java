/*
 * Lists the color-space constants and converts between them and native numbers. AVCOL_SPC_YCOCG is
 * an extra name for native 8. Every constant after AVCOL_SPC_YCGCO therefore sits one index past
 * its native number, and the two switches apply and undo that shift.
 */
package ru.syleno.wrappers.ffmpeg;

public enum AVColorSpace
{
    AVCOL_SPC_RGB          ,
    AVCOL_SPC_BT709        ,
    AVCOL_SPC_UNSPECIFIED  ,
    AVCOL_SPC_RESERVED     ,
    AVCOL_SPC_FCC          ,
    AVCOL_SPC_BT470BG      , 
    AVCOL_SPC_SMPTE170M    ,
    AVCOL_SPC_SMPTE240M    ,
    AVCOL_SPC_YCGCO        ,
    AVCOL_SPC_YCOCG        ,
    AVCOL_SPC_BT2020_NCL   ,
    AVCOL_SPC_BT2020_CL    ,
    AVCOL_SPC_SMPTE2085    ,
    AVCOL_SPC_CHROMA_DERIVED_NCL ,
    AVCOL_SPC_CHROMA_DERIVED_CL  ,
    AVCOL_SPC_ICTCP        ,
    AVCOL_SPC_NB
    ;

    // maps the Java constant to FFmpeg's numeric value; aliases share a value
    public static int getOrdinal(AVColorSpace avColorSpace)
    {
        int ordinal = -1;
        // Indices 0–8 equal the native numbers. From AVCOL_SPC_YCOCG on, the switch subtracts one,
        // e.g. AVCOL_SPC_BT2020_CL is index 11 and maps to 10, and AVCOL_SPC_NB at 16 maps to 15.
        // A null argument throws NullPointerException.
        if (avColorSpace.ordinal() >= 0 && avColorSpace.ordinal() <= 8)
            ordinal = avColorSpace.ordinal();
        else
            switch (avColorSpace)
            {
                case AVCOL_SPC_YCOCG:
                    ordinal = 8;
                    break;
                case AVCOL_SPC_BT2020_NCL:
                    ordinal = 9;
                    break;
                case AVCOL_SPC_BT2020_CL:
                    ordinal = 10;
                    break;
                case AVCOL_SPC_SMPTE2085:
                    ordinal = 11;
                    break;
                case AVCOL_SPC_CHROMA_DERIVED_NCL:
                    ordinal = 12;
                    break;
                case AVCOL_SPC_CHROMA_DERIVED_CL:
                    ordinal = 13;
                    break;
                case AVCOL_SPC_ICTCP:
                    ordinal = 14;
                    break;
                case AVCOL_SPC_NB:
                    ordinal = 15;
                    break;
            }
        return ordinal;
    }

    public static AVColorSpace getValue(int val)
    {
        // Code 8 returns AVCOL_SPC_YCGCO through values(), so AVCOL_SPC_YCOCG never comes back.
        // Codes 9–15 undo the shift, e.g. 10 gives AVCOL_SPC_BT2020_CL at index 11, and codes
        // below 0 or above 15 give null.
        if (val >= 0 && val <= 8)
            return AVColorSpace.values()[val];
        else
            switch (val)
            {
                case 9:
                    return AVColorSpace.AVCOL_SPC_BT2020_NCL;
                case   10:
                    return AVColorSpace.AVCOL_SPC_BT2020_CL;
                case   11:
                    return AVColorSpace.AVCOL_SPC_SMPTE2085;
                case   12:
                    return AVColorSpace.AVCOL_SPC_CHROMA_DERIVED_NCL;
                case   13:
                    return AVColorSpace.AVCOL_SPC_CHROMA_DERIVED_CL;
                case   14:
                    return AVColorSpace.AVCOL_SPC_ICTCP;
                case   15:
                    return AVColorSpace.AVCOL_SPC_NB;
                default:
                    return null;
            }
    }
}
