/*
 * Decodes uncompressed AIFF audio into AudioBuffer blocks by reading the file itself. parseHeader
 * reads the FORM, AIFF and COMM header into a TrackInfo. openPath and openUri store that TrackInfo
 * and open the stream, then seekToSoundData walks the chunks to SSND, records where the samples
 * start and moves to the requested frame. readBuffer then converts big-endian samples of 8 to 32
 * bits, up to 4096 frames per call. framePos and state (1 closed, 2 reading, 3 last block taken)
 * are shared with seek, getPosition and close. An open call must come first: before it, readBuffer
 * returns null and seek returns the unchanged position.
 */
package app.audio3;

import app.audio.WorkspaceManager;

import app.audio2.AudioBuffer;

import timecode.TimeCode;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

public
final class AiffDecoder
    extends AudioDecoder {

  /**
   * Stream opened by openPath or openUri and positioned inside the SSND data; readBuffer and seek
   * read and move it.
   */
  private FileInputStream file                         ;//fd
  /**
   * Index of the next sample frame readBuffer returns, counted from the start of the sound data.
   */
  private long            framePos                     ;
  /**
   * File position of the first sample frame, set once seekToSoundData finds SSND; -1 until then.
   */
  private long            dataOffset = -1              ;
  private TrackInfo       trackInfo                    ;
  private int             state = 1                    ;
  /**
   * Bit depth given to each AudioBuffer, rounded up from the stored sample size by
   * seekToSoundData.
   */
  private int             bitDepth                     ;
  
  /**
   * Converts the 80-bit extended precision sample rate of the COMM chunk to a double.
   */
  private static
  double readExtendedDouble ( byte[] sampleRateBytes ) {
      // Bytes 0-1 hold the sign and 15-bit biased exponent; bytes 2-9 hold the 64-bit mantissa,
      // whose top bit is the integer bit.
      ByteBuffer  longBuff = ByteBuffer.allocate(10) ;
      longBuff.put ( sampleRateBytes ) ;
                  longBuff .rewind  () ;
      
      longBuff.position (1) ; 

      ByteBuffer exponentBuff = ByteBuffer.allocate(2);
 exponentBuff.put ( sampleRateBytes, 0, 2 ) ;
 exponentBuff .rewind () ;
 // Removes the bias of 16383. For 44100 Hz the bytes are 40 0E AC 44 followed by six zero bytes,
 // so the exponent is 16398 - 16383 = 15.
 int exponent     = exponentBuff.getShort() - 16383 ;

        longBuff  .position(2) ; 

 // Binary digits of the mantissa, most significant first; toBinaryString drops leading zeros, so
 // the first digit is taken as the set integer bit.
 String exponentStr    = Long           .toBinaryString ( longBuff.getLong() ) ;
 double sampleRate     = 0.0 ; 
 int    eNum           = exponent ;
 // Each 1 digit adds 2 to the power of its weight, starting at the exponent and falling by one per
 // digit: AC44 gives 2^15 + 2^13 + 2^11 + 2^10 + 2^6 + 2^2 = 44100.
 for (int i = 0; i<exponentStr.length(); i++) {
   sampleRate+=Integer.parseInt( exponentStr.substring(i, i+1) )*Math.pow(2, eNum);
   eNum--;
 }

 return sampleRate          ;
  }
 
  /**
   * Reads the header from the stream's current position, which must be the file start, and
   * requires the COMM chunk to come right after the AIFF type. Returns null when an id does not
   * match or on an IOException. On success the wrapping DataInputStream is closed, which also
   * closes aFile.
   */
  private
  static
  TrackInfo  parseHeader    ( FileInputStream aFile ) {
    
   TrackInfo ti = new TrackInfo( 
                               0
                             , 0
                             , 0
                             , null
                             , null
                             , 0
                             , null
                             , null
                             ) ;
   ti.container = ContainerType.AIFF ;
   ti.codec = CodecType.AIFF ;
   
   
   DataInputStream diStream = null ;
         try       {
                  String str         ;
                  diStream           = new DataInputStream ( aFile ) ;
                  byte[]        bytes= new byte[4] ;
                 diStream .read(bytes) ;
                        str = new String(bytes, "UTF-8") ;
                       if ( 
                           !str.equals("FORM")) 
                       {
                               return  null ;
                       } 
                 // Skips the form size; the chunk ids sit at bytes 0, 8 and 12.
                 diStream .readInt() ;
                 diStream.read(bytes) ;
                 str = new String(bytes, "utf-8") ;
                       if ( !str.equals("AIFF") ) {
                         return  null ;
                       }
                 diStream.read(bytes) ;
                  str = new String(bytes, "utf-8") ;
                        if ( !str.equals("COMM") ) {
                        return  null ;
                        }
                  diStream.readInt(   ) ;   // COMM chunk size
                  // COMM fields follow at fixed offsets: channels at 20, sample frames at 22,
                  // sample size at 26 and the 10-byte rate at 28, ending at byte 38.
                  short NumChans = diStream.readShort() ;
                  
                  // Stores the layout index that TrackInfo.getChannelCount turns back into a
                  // count, e.g. 3 channels become layout 4; other counts such as 5 leave layout 0,
                  // which reads back as 0 channels.
                  switch (     NumChans)
                  {
                   case 1   :  ti.channelLayout    = 1    ; break;
                   case 2   :  ti.channelLayout    = 2    ; break;
                   case 3   :  ti.channelLayout    = 4    ; break;
                   case 4   :  ti.channelLayout    = 5    ; break;
                   case 6   :  ti.channelLayout    = 7    ; break;
                   }            
       int mNumSampleFrames = diStream.readInt  () ;
                    ti.bitsPerSample= diStream.readShort() ; 

             byte       data[]    = new byte[10] ;
                        diStream  .read ( data ) ;

          ti.sampleRate = (int)readExtendedDouble( data ) ;
          ti.timeBase = TimeCode.fromSamples ( 
                                            ti . sampleRate 
                                          , mNumSampleFrames           
                                          ) 
                                ;
          // 44100 Hz, 16 bits and 2 channels give 44100 * 2 * 2 * 8 = 1411200 bits per second; the
          // integer division by 8 counts 12-bit samples as 1 byte.
          ti . bitrate  = ti.sampleRate * ( ti.bitsPerSample/8 ) * ti.getChannelCount() * 8 ;
          aFile.getChannel().size() ;
          ti.channelMap   = new int [1] ;
             diStream.close( )          ;
                             ti.durationFrames = mNumSampleFrames ;
   return  ti ;
         }
         catch ( IOException ex ) {
             ex.printStackTrace() ;
         }
   return  null ;
  }
  
  /**
   * Moves aFile past the chunks after COMM to the SSND sample data, then lPos frames further. On
   * success it sets state 2 and returns lPos; a negative chunk size, a short read of a chunk id or
   * an I/O error gives -1.
   */
  private
  long    seekToSoundData   ( FileInputStream aFile , long lPos) {
         try    {
     aFile.getChannel().position ( 38 )   // first chunk after the COMM chunk
                                 ;
               byte      bytes[] =  new byte[4]         ;
                   aFile. read ( bytes ) ;

           String    str     = new String(  bytes, "utf-8") ;
           int       chunkSize = 0                          ;
               // DataInputStream does no buffering of its own, so reads through it and through
               // aFile stay on the same position.
               DataInputStream   diStream =
             new DataInputStream ( aFile    ) ;
           while (    
          !str.equals("SSND")  ) 
         {
                        chunkSize = diStream.readInt() ;
                        if ( chunkSize < 0 ) {
                          return -1 ;
                        }
            // Chunk bodies are padded to an even length, so an odd size such as 5 skips 6 bytes.
            aFile      .skip      ( chunkSize + ( chunkSize & 1L ) ) ;
            if ( aFile . read     (bytes ) < bytes.length ) {
              return -1 ;
            }
            str = new String(bytes, "utf-8") ;
         }
         // The loop only ends on SSND, so this branch runs whenever it is reached; the -1 below
         // comes only after a caught exception.
         if (
            str.equals("SSND")
             ) {
                    // Rounds the sample size up to 16 or 32 bits, so 8 and 12 become 16; sizes above
                    // 32 are kept.
                    bitDepth = trackInfo.bitsPerSample           ;
                if ( bitDepth <= 8  ) bitDepth = 16 ;
                else
                 if (bitDepth <= 16 ) bitDepth = 16 ;
                else
                 if (bitDepth <= 32 ) bitDepth = 32 ;  
                 // SSND begins with its size, a data offset and a block size before the samples.
                 chunkSize = diStream.readInt() ;
                 int offset= diStream.readInt() ;
                 diStream .skipBytes(offset+4)  ;   // offset and block size
                // Recorded after the SSND header fields, so seek can jump straight to any frame
                // from here.
                dataOffset = aFile.getChannel().position()        ;
 
                // Frame lPos starts bytesPerSample * channels * lPos bytes in: 16-bit stereo at
                // frame 1000 is 4000 bytes past dataOffset.
                diStream  .skipBytes(bytesPerSample () * 
                  ( trackInfo.getChannelCount() ) * ( (int)lPos )  
                                  )               ;
                      state = 2                   ;
                  framePos = lPos                 ;
                return lPos                       ;   
             }
         }
         catch ( UnsupportedEncodingException ex ) { ex.printStackTrace() ; }
         catch ( IOException                  ex ) { ex.printStackTrace() ; }
         return -1 ;
  }
  
  @Override
  public TrackInfo getTrackInfo () {
          return  trackInfo    ;
         }
  
  /**
   * Opens its own stream on aPath, parses the header and closes the stream again; any exception,
   * including a missing file, yields null.
   */
  @Override
  public
  TrackInfo probePath    ( int index, String aPath ) /*  */ {
  FileInputStream        istream =  null;
         try    {
            istream = new FileInputStream ( aPath  ) ;
   try {
   return  parseHeader ( istream ) ;
   } finally {
     try { istream.close() ; } catch ( IOException e ) { }
   }
         }
         catch ( Exception ex    ) {  
         }
   return  null ;    
         }

  /**
   * Parses the header through a read-only descriptor from the host context's ContentResolver and
   * closes the descriptor afterwards; no descriptor or any exception gives null.
   */
  @Override
  public
  TrackInfo probeUri     ( Uri aUri, int streamIndex ) {
    try {
      Context ctx        =   
       WorkspaceManager .getHostContext ()                      ;
      ContentResolver cr =  ctx    .getContentResolver() ;
      ParcelFileDescriptor p  = 
           cr . openFileDescriptor (aUri, "r")          ;
      if ( 
           p != null              ) {
       FileInputStream file = new FileInputStream  ( 
                p .getFileDescriptor( ) 
                                              )     ;    
   try {
   return  parseHeader( file )  ;
   } finally {
     try { p.close() ; } catch ( IOException e ) { }
   }
      }
    }
    catch (
           Exception ex  
           ) {
          }
  return  null ;
    
  }

  /**
   * Returns the next block of at most 4096 frames as an AudioBuffer, or null unless state is 2.
   */
  @Override
  public
  synchronized
  AudioBuffer
        readBuffer () throws IOException
              /*  */ {
          if ( 
              state 
           != 
              2  
              ) {
     return  null ;
          }
          
          int channelCount = trackInfo.getChannelCount() ;           
          int           idealFrameCount = 4096;
          long rPos  = framePos ;
          int readFrameCount ;
          
          // The block that reaches or passes the end is the last: with 10000 frames and framePos
          // 8192, 8192 + 4096 >= 10000, so 1808 frames are read and state becomes 3.
          if (  (rPos + idealFrameCount) >= trackInfo.durationFrames ) {
              // last block of the sound data
              state = 3 ;
              readFrameCount = (int) Math.max ( 0L, trackInfo.durationFrames  - rPos ) ;      
          } 
          else {
              readFrameCount       = idealFrameCount ; 
          }
          
          // 24-bit stereo over 4096 frames needs 3 * 4096 * 2 = 24576 bytes.
          byte[] sampleBytes = new byte [ 
              bytesPerSample () * readFrameCount * channelCount 
                                        ]  ;
                 file      .read(sampleBytes) ;
          // ByteBuffer reads big-endian by default, the byte order of AIFF samples.
          ByteBuffer sampleData = ByteBuffer.wrap(sampleBytes) ;
                     sampleData.rewind () ;

          AudioBuffer result = new AudioBuffer (
                channelCount, bitDepth , readFrameCount , trackInfo.sampleRate, 0) ;
          int i  = 0 ;
          int[] channelMap = new int [ channelCount ] ;
          for ( ; i < channelMap.length; ++i ) {
            channelMap[i]  = i;
          }
          
          if ( 
              channelCount 
              == 6) 
          {
            // With 6 channels, source channel 1 is written to output channel 4, channel 3 to
            // output channel 1, and so on.
            channelMap    = new int[]{0,4,2,1,5,3};
          }
          for(i =0; i<readFrameCount; i++){
              for(int nch=0; nch<channelCount; nch++){
        
                long value = 0 ;
                    // 8-bit values are signed and scaled by 256 into the 16-bit range.
                    // Above 32 bits no branch matches and every sample is 0.
                    if ( trackInfo.bitsPerSample <= 8 ) {
                      // A byte of -1 becomes -256 and 100 becomes 25600.
                      short byte0 = sampleData.get();       //signed
                        value =   (short) (byte0 << 8) ;
                    }
                    else
                        if (trackInfo.bitsPerSample <= 16) {
                          value = sampleData.getShort();
                        }
                    else
                        if (trackInfo.bitsPerSample <= 24) {
                          // 24-bit samples fill the top three bytes of a 32-bit value: bytes 12 34
                          // 56 give 0x12345600, matching the bitDepth of 32 chosen for them.
                          value = ( sampleData.getShort() << 16 ) | ( ( sampleData.get() & 0xff ) << 8 );
                        }
                    else
                        if (trackInfo.bitsPerSample <= 32) {
                          value = sampleData.getInt();
                        }
                      result.setSampleLong( channelMap[nch], i, value );
            }
          }
          // Advances by the frames just converted, so the next call continues where this one
          // stopped.
          framePos += readFrameCount;
      return result ;
  }

  /**
   * Moves the stream to frame lPos in the sound data and sets state 2, so readBuffer works again
   * after the last block. Any error is rethrown unchecked.
   */
  @Override
  public
  long                seek    ( long lPos ) /*  */ {
    try {
         if ( 
              ( state  == 2 || state == 3 ) 
              && 
              (   file != null  ) 
              ) 
            {
          // Applies in state 2, or 3 after the last block, with an open file; otherwise, or when
          // the position is rejected, framePos is returned unchanged.
          if (  
              lPos
           <
            ( 
                 file   .getChannel ().size () 
               - 
                 dataOffset 
            )
              ) {
        // Each frame adds bytesPerSample * channels bytes: dataOffset 54, 16-bit stereo and frame
        // 100 give 54 + 400 = 454.
        file    .getChannel ()  .position ( 
                 dataOffset  
               + bytesPerSample ()
               * lPos
               * trackInfo.getChannelCount()
                                           ) ;
              framePos = lPos ;
              state = 2 ;
          }
            }
      return framePos ;
    }
    catch ( Throwable  tx  ) { throw sneakyThrow ( tx ) ; }
  }

  /**
   * Probes aPath for the header, then opens a second stream and moves it to frame lPos; returns
   * lPos, or -1 when the sound data cannot be reached.
   */
  @Override
  public synchronized long
             openPath    ( int             streamIndex
                         , long              lPos
                         , String            aPath     )
        throws              FileNotFoundException
          {
  trackInfo = probePath ( streamIndex, aPath ) ;
  file = new FileInputStream ( aPath ) ; 
  return seekToSoundData    ( file, lPos ) ; 
          }

  /**
   * Same steps as openPath for a content Uri; no descriptor gives -1, and any exception is
   * rethrown unchecked.
   */
  @Override
  public long
             openUri   ( Uri            aUri 
                                     , int            streamIndex
                                     , long           lPos        
                                     , Map            mInfo       )
            {
                try 
                {
              trackInfo 
            = probeUri  ( aUri,    streamIndex ) ;
    ContentResolver cr 
            = WorkspaceManager.getHostContext()
            . getContentResolver( ) ;
    ParcelFileDescriptor p 
    = cr.openFileDescriptor(aUri, "r") ;
        if ( p != null ) 
         {
     file = new FileInputStream ( p.getFileDescriptor () ) ; 
   return   seekToSoundData     ( file, lPos ) ;
         }
                }
                catch ( Throwable aThrow ) 
                {
                        throw     sneakyThrow ( aThrow ) ;    
                }
   return  -1   ;  
            }

  @Override
  public synchronized void close() throws IOException
               /*  */ /*  */          {
    // The file is closed in any state; state returns to 1 either way.
    if (                                     ( 
                    file  != null            ) 
       && ( 
                     state  == 1  || state  == 2  || state == 3 )
       ) file.close()                         ;
                                    state  =  1 ;
  }

  @Override
  public long      getPosition()   {
          return   framePos        ;
  }
  
  @Override
  public int       getState   ( ) {
         return   state           ;
  }

  // Bytes each stored sample occupies: 12 bits take 2 and 24 bits take 3.
  private int bytesPerSample () {
         return ( trackInfo.bitsPerSample + 7 ) / 8 ;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow ( Throwable thrown ) throws T {
         // The cast is erased, so the exception is thrown unchanged. T is inferred as
         // RuntimeException at call sites, so callers need no throws clause and can write throw
         // sneakyThrow(...) to end a path.
         throw (T) thrown ;
  }
}
