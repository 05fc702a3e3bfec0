package app.audio3;

import timecode.TimeCode;

/**
 * A data structure containing information describing the layout and audio format
 *   of an audio stream.
 *  
 */
public
  final class TrackInfo {
  
   /**
    * Example from AiffDecoder: 44100 Hz, 16 bits and a channel count of 2 give 44100 * 2 * 2 * 8 =
    * 1,411,200.
    */
   public int    /*  */          bitrate                          ;   // (average) Bits Per Second
   public TimeCode               timeBase ;                           // duration of the track at its sample rate
   public int    /*  */          bitsPerSample                    ;   // Non-compressed audio value resolution (sample bit size) 
   public int                    sampleRate      ;                     // number of samples per second
   public int     /*  */         channelMap[]                      ;   // stream indices of the source 
   public int     /*  */          channelLayout                     ;   // Specifies the channel layout e.g. stereo or mono 
   public ContainerType                                  container                         ;   // an enum for the file container specifying its container format   
   public CodecType             codec                             ;
   /**
    * Not set by the constructor; decoders assign it afterwards, otherwise it stays 0.
    */
   public long                   durationFrames                   ;   
   public app.galdalio.TrackInfo /*  */ tagInfo  ;   // the tags read with the stream   
   
   public static
   String                                           codecName           ( CodecType  codec) {
       // A null codec throws NullPointerException at this switch; UNKNOWN and unlisted values give
       // "(unknown)".
       switch ( codec ) 
       {
         case MP1           :    return ("MPEG-1"  )          ;
         case MP2           :    return ("MPEG-2"  )          ;
         case MP3           :    return ("MPEG Audio Layer 3");
         case VORBIS        :    return ("Vorbis"  )          ;
         case AAC           :    return ("AAC")               ;
         case HE_AAC        :    return ("HE-AAC (AAC+)")     ;
         case ALAC          :    return ("ALAC")              ;
         case PCM_WAVE      :    return ("PCM Wave")          ;
         case FLAC          :    return ("FLAC")              ;
         case OPUS          :    return ("Opus")              ;
         case AMR           :    return ("AMR")               ;
         case AIFF          :    return ("AIFF")              ;
         case WMA           :    return ("WMA")               ;
         case AC3           :    return ("AC-3")              ;
         case MUSEPACK      :    return ("Musepack")          ;
         case WAVPACK        :    return ("GaldaLio")           ;
         case UNKNOWN       :    
         default            :    return ("(unknown)")         ;
       }
  }

   public TrackInfo ( ) { }

   public TrackInfo ( int aBitrate ,  int aBitsPerSample ,  int aChannelLayout , 
               ContainerType aMediaContainer, CodecType aCodec, int aSampleRate, TimeCode aTimeBase, int[] channelMap2) {
      bitrate = aBitrate            ; bitsPerSample = aBitsPerSample ;
      // The array is stored as passed, so later changes by the caller show here.
      channelLayout = aChannelLayout      ; channelMap = channelMap2 ;
      container = aMediaContainer ; codec = aCodec;
      sampleRate = aSampleRate ;  
      timeBase   = aTimeBase      ; 
  }

   // channel count for the index of the channel layout
   public final int getChannelCount ( ) {
          // Any case not listed below yields 0, and AiffDecoder's buffer sizes computed from it
          // become 0.
          int i = 0 ;
          // Switches on the layout counted from 1 (1 mono, 2 stereo, 4 three channels, ...).
          switch ( channelLayout - 1 )
          {
          case 0  : i = 1 ;  break;
          case 1  :
          case 2  : i = 2 ;  break;
          case 3  : i = 3 ;  break;
          case 4  : i = 4 ;  break;

          case 6     : i = 6 ;  break;
          case 8     : i = 8 ;  break;

          default : i = 0 ; break ;
          }
          return  i;
      }
}
