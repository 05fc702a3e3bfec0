/*
 * Decodes audio through the FFmpegDecoder wrapper and hands it out as 16-bit AudioBuffer blocks.
 * probeDescriptor opens a temporary decoder on a file descriptor and fills a TrackInfo: channel
 * layout, duration in frames, codec from codecMap and container from extensionMap by file
 * extension. It then closes that decoder. probePath and probeUri add tags read by AudioTagAccess.
 * openPath and openUri store that TrackInfo and create the long-lived decoder used by readBuffer,
 * seek and getPosition. state is 1 before opening or after close, 2 while reading, 3 once the
 * decoder reports end of file, and 4 when opening reported an error.
 */
package app.audio3;

import app.audio.WorkspaceManager;

import app.audio2.AudioBuffer;

import paths.PathUtils;

import timecode.TimeCode;

import app.galdalio.AudioTagAccess;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.syleno.wrappers.ffmpeg.AVCodecID;
import ru.syleno.wrappers.ffmpeg.FFmpegDecoder;

public
     final
     class FfmpegAudioDecoder 
     extends         AudioDecoder {

/**
 * TrackInfo from the last open call; null before it and after close.
 */
private /*       */ TrackInfo                  trackInfo       ;

/**
 * Decoder created by openPath or openUri and kept until close; probing uses separate short-lived
 * decoders.
 */
private /*       */ FFmpegDecoder              decoder         ;
/**
 * Only state 2 lets readBuffer, seek and getPosition use the decoder.
 */
private /*       */ int                        state = 1       ;// current decoder state
                          
 /**
  * Maps a lower-case file extension to a container type; an extension without an entry leaves the
  * container null.
  */
 private /*        */ static HashMap<String,ContainerType> extensionMap      = new HashMap<>();
 /**
  * Maps a codec ordinal from AVCodecID.getOrdinal to a CodecType and is looked up with the
  * decoder's codec id; ids without an entry are reported as UNKNOWN.
  */
 private /*        */ static
        HashMap<Integer, CodecType  > codecMap   /*  */;
static {
    // Filled once when the class loads. Several extensions share one container, e.g. m4a, mp4,
    // m4v, 3gp and 3g2 all give MP4.
    extensionMap.put("wav"    , ContainerType . WAV   ) ;
    extensionMap.put("mp3"    , ContainerType . MP3   ) ;
    extensionMap.put("m4a"    , ContainerType . MP4   ) ;
    extensionMap.put("aac"    , ContainerType . ADTS  ) ;
    extensionMap.put("mp4"    , ContainerType . MP4   ) ;
    extensionMap.put("m4v"    , ContainerType . MP4   ) ;
    extensionMap.put("mov"    , ContainerType . MOV   ) ;
    extensionMap.put("webm"   , ContainerType . WEBM  ) ;
    extensionMap.put("ogg"    , ContainerType . OGG   ) ;
    extensionMap.put("opus"   , ContainerType . OGG   ) ;
    extensionMap.put("flac"   , ContainerType . FLAC  ) ;
    extensionMap.put("3gp"    , ContainerType . MP4   ) ;
    extensionMap.put("3g2"    , ContainerType . MP4   ) ;
    extensionMap.put("aif"    , ContainerType . AIFF  ) ;
    extensionMap.put("aiff"   , ContainerType . AIFF  ) ;
    extensionMap.put("aifc"   , ContainerType . AIFF  ) ;
    extensionMap.put("ac3"    , ContainerType . AC3   ) ;
    extensionMap.put("wma"    , ContainerType . WMA   ) ;
    extensionMap.put("m2ts"   , ContainerType . TS    ) ;
    extensionMap.put("ts"     , ContainerType . TS    ) ;
    extensionMap.put("mpg"    , ContainerType . MPG   ) ;
    extensionMap.put("mpeg"   , ContainerType . MPG   ) ;
    extensionMap.put("mpc"    , ContainerType . MPC   ) ;
    extensionMap.put("wv"     , ContainerType . WV    ) ;
    extensionMap.put("wvc"    , ContainerType . WV    ) ;
    extensionMap.put("mkv"    , ContainerType . MKV   ) ;
    extensionMap.put("avi"    , ContainerType . AVI   ) ;
    codecMap = new HashMap <> ()                                  ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_AAC       )
                 , CodecType . AAC                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_ALAC      )
                 , CodecType . ALAC                             ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_AC3       )
                 , CodecType . AC3                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_MP1       )
                 , CodecType . MP1                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_MP2       )
                 , CodecType . MP2                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_MP3       )
                 , CodecType . MP3                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_OPUS      )
                 , CodecType . OPUS                             ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_FLAC      )
                 , CodecType . FLAC                             ) ;
    // Several ids share one CodecType: both Musepack ids, both AMR ids and both WMA ids.
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_MUSEPACK7 )
                 , CodecType . MUSEPACK                         ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_MUSEPACK8 )    
                 , CodecType . MUSEPACK                         ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_VORBIS    )    
                 , CodecType . VORBIS                           ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_WAVPACK   )
                 , CodecType . WAVPACK                           ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_AMR_NB    )
                 , CodecType . AMR                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_AMR_WB    )
                 , CodecType . AMR                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_WMAV1     )
                 , CodecType . WMA                              ) ;
    codecMap.put ( AVCodecID . getOrdinal ( AVCodecID . AV_CODEC_ID_WMAV2     )
                 , CodecType . WMA                              ) ;
} 

/**
 * Builds a TrackInfo for one stream of an open descriptor with a throwaway decoder, which is
 * closed on every return. aPath is passed to the decoder, and its extension picks the container.
 * Returns null when the decoder reports an error, the duration is negative or the sample rate is
 * not positive.
 */
private
static
TrackInfo     probeDescriptor         

( ParcelFileDescriptor aPFD , final int  streamIndex
                                        , String              aPath ) 
/*            */ {
              long    fileSize = -1 ;
      try       {
                  StructStat stat    =
                      Os.fstat ( aPFD  .getFileDescriptor (  ) );
                  fileSize = stat.st_size                       ;
      }
      catch ( ErrnoException ex) {  }
                        
  // detachFd hands ownership of the descriptor to the decoder, so closing the decoder is what
  // releases it; aPFD no longer owns it afterwards.
  FFmpegDecoder decoder = new FFmpegDecoder  ( aPFD . detachFd (  )
                                                     , aPath        ) ;
              if ( decoder .getLastError() != 0 ) {
        decoder .closeDecoder ()                ;
        return null                             ;
              }
          // Uses the requested stream when the decoder lists it, otherwise the first listed one:
          // streams {0, 1} and a request for 5 give stream 0.
          int strIndex = -1 ;
          for ( int i :  decoder . getStreams   (  ) ) {
                        if ( i == streamIndex )  {
                        strIndex = i          ;
break ; } }
         if ( strIndex < 0 ) {
              strIndex = decoder.getStreams( ) [ 0 ] ;           
         }
         // A negative error after listing the streams also abandons the probe.
         if ( decoder.getLastError() < 0 ) {
    decoder.closeDecoder() ;
    return null ;
         }

 // Turns the channel count into the layout index that TrackInfo.getChannelCount reads back: 1 to
 // 1, 2 to 2, 3 to 4, 4 to 5, 6 to 7, 8 to 9. Other counts, such as 5, fall back to 1 and read
 // back as mono.
 int channelMapping ;
 int channelCount = decoder.getChannelCount(strIndex) ;
    switch ( channelCount ) {
     case 1 : channelMapping = 1     ; break;
     case 2 : channelMapping = 2     ; break;
     case 3 : channelMapping = 4     ; break;
     case 4 : channelMapping = 5     ; break;
     case 6 : channelMapping = 7     ; break;
     case 8 : channelMapping = 9     ; break;

     default: channelMapping = 1     ; break;
    }
 // Seconds times rate, rounded: 180.5 s at 44100 Hz gives 7960050 frames.
 long durationFrames = Math. round ( decoder.getDurationSec( strIndex ) 
                                     * 
                                     decoder.getSampleRate(strIndex)             
                                    )
                                   ;
 if ( durationFrames < 0 ) 
 {
   decoder.closeDecoder() ;
   return null ;
 }
 if (     ( 
          decoder.getSampleRate (strIndex)
       <= 0
        ) )
 {
    decoder.closeDecoder() ;
    return null  ;
 }
 int bitrate = (int)decoder.getBitrate(strIndex) ;
 // The container is looked up by the lower-cased extension of aPath rather than taken from the
 // decoder.
 ContainerType boardCast = 
                    extensionMap             .get (
                     PathUtils . getExtension ( aPath.toLowerCase()    )
                                                          ) ;
 CodecType    codec =                     
                  codecMap                 .get  (                    
                              decoder     .getCodecId  ( strIndex )
                                                    ) ;
                   if ( codec == null ) 
                        { codec = CodecType.UNKNOWN ; }  ;
               // bitsPerSample is 16 because readBuffer always delivers 16-bit buffers; the last
               // argument stores the decoder's list of stream indices as channelMap.
               TrackInfo muxerInfo 
               =
           new TrackInfo                   ( 
                      bitrate                         ,// bitrate
                      16                              , // bitsPerSample
                      channelMapping                  , // channelLayout
                      boardCast                       , 
                       codec                          , 
                      decoder     .getSampleRate ( strIndex )    , 
                      TimeCode    . fromSamples ( decoder .getSampleRate ( strIndex )
                                               , durationFrames )   , 

                      decoder     .getStreams     (   ) 
                                          ) ;
   // Set separately because the constructor does not take durationFrames.
   muxerInfo.durationFrames  = durationFrames ;
      // Reading uses the decoder created by openPath or openUri, not this one.
      decoder        .closeDecoder ()        ;
 return muxerInfo        ;

}

@Override
public
TrackInfo  getTrackInfo  ( ) {
                         return trackInfo ;   
                                 }
/**
 * Returns null when the file is missing or unreadable. Otherwise it probes the file through a
 * read-only descriptor with the file name and attaches the tags AudioTagAccess reads from the
 * path. I/O errors are wrapped in RuntimeException.
 */
@Override
public
TrackInfo  probePath     ( int             streamIndex
                         , String          aPath        ) 
                   /*    */ {
                         File f = new File(aPath) ;
             if    ( ( 
                     f . exists  ( )   
                           &&
                     f . canRead ( ) ) ) {
                         try  /*    */ {
                                        TrackInfo trackInfo =
                           probeDescriptor      ( 
        ParcelFileDescriptor     .open         ( new File  ( 
                                                   aPath   ) 
                           ,ParcelFileDescriptor . MODE_READ_ONLY )  
                                                   , streamIndex
                           , PathUtils        . getFileName  ( 
                                                   aPath )         ) ;
                                  if ( trackInfo != null ) {
                                  trackInfo.tagInfo = new AudioTagAccess ( )
                                  .readFile  (  aPath ) ;
                                  }
                              return (trackInfo)    ;
                          }
             catch     ( FileNotFoundException ex )   
                     { throw new RuntimeException   ( ex ) ; } 
             catch     ( IOException               ex )   
                     { throw new RuntimeException   ( ex ) ; } 
                   }
   return null       ;

}
/**
 * Probes a content Uri through a descriptor from the host context's ContentResolver, using the
 * document's display name for the container lookup, and attaches tags read from the Uri. Returns
 * null when no DocumentFile can be made for the Uri; I/O errors are wrapped in RuntimeException.
 */
@Override
public
TrackInfo  probeUri        ( Uri aUri , final int streamIndex ) {
             try             { 
       Context context     = WorkspaceManager
                           . getHostContext( );
       ParcelFileDescriptor
              pfd          = context

                           .getContentResolver ( )
              .openFileDescriptor( aUri, "r"  )  ;
 DocumentFile d            =  DocumentFile.
                            fromSingleUri(
                            context, aUri 
                                       )          ;
                if (        
                     d     != null                ) {
                           TrackInfo nfo = probeDescriptor
                     ( pfd                    , streamIndex 
                     , d    . getName ()                )
                                          ;
                  if ( nfo != null ) 
                  {
                           nfo.tagInfo = new AudioTagAccess ( )
                           . readUri  ( aUri ) ;
                  }
    return nfo           ;
                 }
             }
             catch             ( FileNotFoundException ex )  {
                   throw new RuntimeException   ( ex   )  ;
             }
             catch             ( IOException       ex   )  {
                   throw new RuntimeException   ( ex   )  ;
             }
    return   null            ;
             } 
/**
 * Returns the frames from one decoder call as a 16-bit AudioBuffer, a 0-frame buffer for an empty
 * list, or null when nothing can be read. state becomes 3 once the decoder reports end of file,
 * after which calls return null.
 */
@Override
public
synchronized
AudioBuffer
         readBuffer    (  )       {
             if      ( 
                           (  decoder == null )
                       || 
                         ( decoder.eof (  ) )
                           ||
                           ( state != 2 )     ) 
             {
                       return null ;
             }
              AudioBuffer audioBuffer = null ;
              AudioBuffer output      = null ;
                  int     strIndex    = 0    ;
              if ( decoder != null ) 
              {
                  strIndex = decoder.getStreamIndex();
              }
              
              // Each item is a short array for one channel; for stereo, items 0 and 1 belong to
              // the first decoded frame, and items 2 and 3 to the next.
              List<Object> frameData   =
                           decoder     .getNextFramesList();
         if ( frameData   != null ) {
             
           if ( frameData.  size()      > 0    ) {

             // total samples over all channel frames
             int sampleCount = 0 ;
             for ( Object frame : frameData ) {
                 sampleCount += Array.getLength ( frame ) ;
             }
             int i = 0  ;
             // Four stereo arrays of 1152 samples give 4608 / 2 = 2304 frames.
             output = new AudioBuffer  (
                      decoder .getChannelCount
               (  strIndex                   )  , 16 
             ,   sampleCount / decoder.getChannelCount ( strIndex )  
             , decoder        .getSampleRate
               (         strIndex            )    
                                       )      ;
             ByteBuffer buffer= null ;
      // Each pass handles one group of channel-count arrays; bPos is the output frame where that
      // group starts.
      for (  int bPos = 0                     ; i               < frameData.size   ()
                                                             ; i += decoder
                                                          .getChannelCount
            ( strIndex  )
                                  )            {
               
            // Two bytes per 16-bit sample for every channel, sized from the group's first array.
            buffer 
          = 
       ByteBuffer.allocate    ( 
         Array .getLength(frameData.get(i))
              * 2  
              * 
         decoder.getChannelCount(strIndex)  ) 
                                             ;
            short 
              [ ] [ ]   
              audioDataNewMethod = 
              new short 
                  [decoder.getChannelCount( strIndex )   ]
                                                [ ]  ;
         for ( int ch = 0; ch < decoder . getChannelCount( strIndex )  ;
                                                                ++ch ) {
               int frPos = i +ch                                    ;
               // Channels past the end of an incomplete group stay null in the array passed to
               // interleave.
               if (
                   frPos < frameData  . size()  ) 
                 {
   audioDataNewMethod  [ch]   =   (i    + ch 
         < 
         frameData.size()   
    ?                          
    (short[])frameData/* */.get( frPos )                     
    :                        null )                   ;
                 } 
               /*      */    }

    short   [] b = FFmpegDecoder. interleave            (
                audioDataNewMethod                       
                                                       )   ;
                       // asShortBuffer writes into buffer's bytes in ByteBuffer's default
                       // big-endian order.
                       buffer  .
                                    asShortBuffer(  )        
                               .put          ( b )                 ;
                             output  .writeBytes        ( 
              bPos
                    , buffer.array               (  ) 
                                     ) ;
                // Advances by the group's frame count: 4608 bytes / 2 / 2 channels = 1152 frames.
                bPos += 
                      buffer.limit  () /  2
                      /   decoder   . getChannelCount( strIndex )  ;
                             output  .commitWrite       (  ) ;
              }/*    */                   
            // End of file is checked after converting, so the last frames are still returned along
            // with state 3.
            if    ( 
                     decoder 
                    . eof (   )      ) 
            {
                     state = 3     ; 
            }
   return output    ;
           }
              // An empty list yields a buffer of 0 frames with the stream's channel count and
              // rate.
              if    ( 
                      decoder            
                    . eof ( )       ) 
              {
                  state = 3       ; 
              }
                   audioBuffer =
             new   AudioBuffer  (
                   decoder    .  
                   getChannelCount      ( strIndex )    
                 , 16                              
                 , 0                               
                 , decoder.getSampleRate ( strIndex
                                         ) 
                                      )
                                ;
         return audioBuffer            ;
         }
              // A null list returns null, with state 3 at end of file.
              if    ( 
                        decoder .eof(     ) ) 
              {
                     state = 3  ;       
              }
              
        return null     ;  
        }

/**
 * Delegates to the decoder only in state 2 and returns its result. In any other state, including 3
 * after end of file, nothing moves and 0 is returned.
 */
@Override
public
synchronized
long
               seek        ( long timestampFrames ) {
              if           ( 
                                  state           == 2 
                         ) 
              {
                  return  decoder .seekPos(timestampFrames);
              }
              return 0 ;
          }   
          
/**
 * Probes aPath with its own temporary decoder to get trackInfo, then opens the decoder used for
 * reading and selects streamIndex. state is set to 2 first and becomes 4 if the decoder reports an
 * error. A positive framePosition seeks before the current position is returned.
 */
@Override
public
synchronized
long
          openPath         ( int streamIndex
                          , long framePosition  
                          , String aPath  ) {
                   state         = 2     ;
             trackInfo           = probePath ( streamIndex   ,
                                         aPath ) ;
                                     decoder = new FFmpegDecoder( aPath )  ;
                                     decoder.setStreamIndex(streamIndex)  ;
              if ( 
                   decoder .getLastError ( ) < 0 ) 
               {
                    state      = 4              ;  
               } 
              if ( framePosition   > 0 ){
                                     decoder.seekPos    ( framePosition )   ;
              }
         return decoder     .       getCurrentPos ( )  ;
          }

/**
 * Follows the same steps as openPath for a content Uri. The document's name is passed to the
 * decoder with a detached descriptor, whose ownership moves to the decoder; the name is an empty
 * string when the document is not a readable file. Any exception is rethrown unchecked.
 */
@Override
public
long
             openUri         ( final Uri            aUri
                             , final int            streamIndex
                             , final long           lPos 
                             , final Map            mInfo ) {
    try {
         DocumentFile d     = null      ;
                      state = 2         ;
         trackInfo = probeUri( aUri      
                                       ,  streamIndex     ) ; 
                   d  =         
           DocumentFile .    fromSingleUri( 
             WorkspaceManager.getHostContext (  ),
                                         aUri ) ;
          String aPath = "" ;
          if (    d != null ) {
            if    ( 
                     d.isFile ()      &&
                     d.canRead()     )
                     {
               aPath = d.getName()   ;
                     }
          }

         ParcelFileDescriptor   
                     pfd  =  WorkspaceManager
                           . getHostContext(        )
                 .getContentResolver(                 )
                 .openFileDescriptor( aUri, "r"       ) ;
                           decoder =
  new                      FFmpegDecoder ( 
                           pfd          . detachFd (  )
                                                        , aPath
                                                             )
                                                             ;      
                                       decoder .setStreamIndex
                           (  streamIndex                     ) ;
              if   ( 
                     decoder    . getLastError  ( )     < 0 ) 
          {
                     state = 4 ;              
          }
          if ( 
          lPos   > 0 
              ) 
         { 
          decoder. seekPos ( lPos )  ;   
         }
   return (decoder. getCurrentPos ( )) ;
          }
          catch ( Throwable aThrow )  {
                throw sneakyThrow ( aThrow ) ;
          }
 }

/**
 * Closes the decoder if one exists, drops trackInfo and returns to state 1, after which readBuffer
 * returns null and getPosition returns 0.
 */
@Override
public
synchronized
void         close     () {
                     if ( decoder != null ) { decoder. closeDecoder(  ) ; }
                     trackInfo = null ;
                     state     = 1    ;
            } 
/**
 * Current decoder position in state 2; 0 in every other state, including after end of file.
 */
@Override
public
long         getPosition (  ) {
                      if      ( 
                                state == 2 
                                ) 
                      {
                             long l = 
               decoder         .
                               getCurrentPos ( ) ;
                     return l    ;
                      }
                      return   0 ;
              }

   @Override
   public                   int getState(    ) {
                            return   state     ;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow ( Throwable thrown ) throws T {
                            // The cast is erased, so the exception passes unchanged; callers write
                            // throw sneakyThrow(...) so the compiler sees the path end.
                            throw (T) thrown ;
   }
}
