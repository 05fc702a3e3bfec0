/*
 * Lists the color-primaries constants and converts between them and native numbers. Declaration
 * order matches the native numbers only up to index 10. getOrdinal and getValue handle the rest
 * with switches, and aliases collapse to one number.
 */
package ru.syleno.wrappers.ffmpeg;

public enum AVColorPrimaries
{
    AVCOL_PRI_RESERVED0,
    AVCOL_PRI_BT709,      
    AVCOL_PRI_UNSPECIFIED,
    AVCOL_PRI_RESERVED,
    AVCOL_PRI_BT470M,      
    AVCOL_PRI_BT470BG,
    AVCOL_PRI_SMPTE170M,  
    AVCOL_PRI_SMPTE240M,  
    AVCOL_PRI_FILM,       
    AVCOL_PRI_BT2020,     
    AVCOL_PRI_SMPTE428,   
    AVCOL_PRI_SMPTEST428_1,
    AVCOL_PRI_SMPTE431,   
    AVCOL_PRI_SMPTE432,   
    AVCOL_PRI_EBU3213,    
    AVCOL_PRI_JEDEC_P22, 
    AVCOL_PRI_NB     

    ;
    // maps the Java constant to FFmpeg's numeric value; aliases share a value
    public static int getOrdinal(AVColorPrimaries avColorPrimaries)
    {
        int ordinal = -1;
        // Indices 0–10 end at AVCOL_PRI_SMPTE428, so that constant takes this branch; later
        // constants fall to the switch, e.g. AVCOL_PRI_SMPTE432 is index 13 and maps to 12. A null
        // argument throws NullPointerException here.
        if (avColorPrimaries.ordinal() >= 0 && avColorPrimaries.ordinal() <= 10)
            ordinal = avColorPrimaries.ordinal();
        else
        {
            switch (avColorPrimaries)
            {
                case AVCOL_PRI_SMPTEST428_1:
                case AVCOL_PRI_SMPTE428:
                    ordinal = 10;
                    break;
                case AVCOL_PRI_SMPTE431:
                    ordinal = 11;
                    break;
                case AVCOL_PRI_SMPTE432:
                    ordinal = 12;
                    break;
                case AVCOL_PRI_EBU3213:
                case AVCOL_PRI_JEDEC_P22:
                    ordinal = 22;
                    break;
                case AVCOL_PRI_NB:
                    ordinal = 23;
                    break;
            }
        }
        return ordinal;
    }

    public static AVColorPrimaries getValue(int val)
    {
        // Codes 0–10 return by declaration order. For a shared number only the first constant
        // comes back, so AVCOL_PRI_JEDEC_P22 written as 22 reads back as AVCOL_PRI_EBU3213, and
        // any code not listed, including 23, gives null.
        if (val >= 0 && val <= 10)
            return AVColorPrimaries.values()[val];
        else
        {
            switch (val)
            {
                case 11:
                    return AVColorPrimaries.AVCOL_PRI_SMPTE431;
                case 12:
                    return AVColorPrimaries.AVCOL_PRI_SMPTE432;
                case 22:
                    return AVColorPrimaries.AVCOL_PRI_EBU3213;
                default:
                    return null;
            }
        }
    }
}
