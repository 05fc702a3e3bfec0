/*
 * Lists the encodings a TrackInfo can report. AiffDecoder sets AIFF; FfmpegAudioDecoder maps
 * decoder codec ids onto others and uses UNKNOWN for ids without an entry.
 */
package app.audio3;

/**
 * Names of encodings and compression formats 
 *   recognized by the AudioDecoder API.
 *  
 */
public
enum CodecType
{
     UNKNOWN              ,
     MP1                  ,
     MP2                  ,
     MP3                  ,
     VORBIS               ,
     AAC                  ,
     HE_AAC               ,
     ALAC                 ,
     PCM_WAVE             ,
     FLAC                 ,
     OPUS                 ,
     AMR                  ,
     AIFF                 ,
     WMA                  ,
     AC3                  ,
     MUSEPACK             ,
     WAVPACK               ,
}
