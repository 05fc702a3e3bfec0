package app.audio3;

/**
 * Values for the container field in audio
 *   file streams produced by the decoder session.
 *  
 */
public
enum ContainerType {

    /**
     * Unmatched file extensions do not get this value: the FFmpeg decoder leaves the container
     * null then.
     */
    UNKNOWN     ,   // Unspecified or not recognized
    MP3         ,   // MPEG Audio Layer 3
    OGG         ,   // Ogg (Vorbis, Opus)
    ADTS        ,   // AAC raw
    MP4         ,   // MP4; m4a, m4v, 3gp, 3g2
    MOV         ,   // QuickTime
    WAV         ,   // WAV
    AIFF        ,   // Audio Interchange File Format
    FLAC        ,   // Free Lossless Audio Codec
    WMA         ,   // Windows Media Audio
    AC3         ,   // AC-3
    MPC         ,   // Musepack / MPC
    WV          ,   // WavPack
    TS          ,   //  MPEG2 Transport Streams
    MPG         ,   //  MPEG program Streams
    WEBM        ,   // WebM
    AVI         ,   // Video for Windows
    MKV         ,   // Matroska
    AMR         ,   // Adaptive Multirate Codec
}
