/*
 * Probed details of one audio stream for a PlayPanel: sample rate, channel layout, bitrate, length
 * in frames, stream list, codec name and tags. One constructor probes a file path through a
 * decoder picked for that path, the other reads a document URI; both then check the requested
 * stream against the stream list. If probing returns nothing, numbers stay 0 and references stay
 * null, and PlayPanel treats channelMode 0 as unplayable.
 */
package app.obneza;

import android.net.Uri;

import app.audio3.AudioDecoder;

final class TrackInfo {
   final PlayPanel owner;
   public int bitrate;
   /**
    * Non-zero codes pick the channel label in PlayPanel; 0 marks the track as unplayable.
    */
   public int channelMode;
   /**
    * Holds the stream numbers the source offers; it drives the stream menu and the check on
    * streamIndex.
    */
   public int[] channelMask;
   public app.galdalio.TrackInfo tagInfo;
   public int sampleRate;
   public int streamIndex;
   public String formatName;
   public long length;

   public TrackInfo(PlayPanel owner, String path, int requestedStream) {
      this.owner = owner;
      // Stays 0 when no decoder or no info is found.
      this.streamIndex = 0;
      AudioDecoder decoder = AudioDecoder.fromPath(path);
      if (decoder != null) {
         app.audio3.TrackInfo info = decoder.probePath(requestedStream, path);
         if (info != null) {
            this.sampleRate = info.sampleRate;
            this.channelMode = info.channelLayout;
            this.bitrate = info.bitrate;
            this.length = info.durationFrames;
            this.channelMask = info.channelMap;
            this.streamIndex = requestedStream;
            int[] streams = this.channelMask;
            int count = streams.length;
            int index = 0;

            boolean found;
            // Linear search for the requested stream: 2 in {1, 2} keeps 2, while 5 is not found
            // and falls back to the first entry, 1.
            while(true) {
               found = false;
               if (index >= count) {
                  break;
               }

               if (this.streamIndex == streams[index]) {
                  found = true;
                  break;
               }

               ++index;
            }

            if (!found) {
               this.streamIndex = this.channelMask[0];
            }

            this.formatName = app.audio3.TrackInfo.codecName(info.codec);
            this.tagInfo = info.tagInfo;
         }
      }

   }

   public TrackInfo(PlayPanel owner, Uri uri, int requestedStream) {
      this.owner = owner;
      this.streamIndex = 0;
      // The URI is probed directly, with no decoder lookup as the path constructor does.
      app.audio3.TrackInfo info = AudioDecoder.readInfo(uri, requestedStream);
      if (info != null) {
         this.sampleRate = info.sampleRate;
         this.channelMode = info.channelLayout;
         this.bitrate = info.bitrate;
         this.length = info.durationFrames;
         this.channelMask = info.channelMap;
         this.streamIndex = requestedStream;
         int[] streams = this.channelMask;
         int count = streams.length;
         int index = 0;

         boolean found;
         while(true) {
            found = false;
            if (index >= count) {
               break;
            }

            if (this.streamIndex == streams[index]) {
               found = true;
               break;
            }

            ++index;
         }

         // Same fallback as the path constructor: an unlisted stream is replaced by the first
         // listed one.
         if (!found) {
            this.streamIndex = this.channelMask[0];
         }

         this.formatName = app.audio3.TrackInfo.codecName(info.codec);
         this.tagInfo = info.tagInfo;
      }

   }
}
