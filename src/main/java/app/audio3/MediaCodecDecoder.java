/*
 * Decodes compressed audio through Android's MediaExtractor and MediaCodec into AudioBuffer
 * blocks, and probes sources to build a TrackInfo. Probing by path accepts only AMR and Ogg Vorbis
 * files, with the Vorbis fields parsed from the identification header; probing by Uri accepts only
 * AMR. openPath or openUri probes the source, sets up the extractor and starts a decoder on one of
 * its tracks. readBuffer then pulls one compressed sample and at most one decoded block per call.
 * The state field ties these calls, seek and close together.
 */
package app.audio3;

import app.audio.WorkspaceManager;

import app.audio2.AudioBuffer;

import app.galdalio.AudioTagAccess;

import timecode.TimeCode;

import paths.PathUtils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Map;


public final class MediaCodecDecoder extends AudioDecoder {
    private MediaExtractor extractor;
    private MediaCodec codec;
    private TrackInfo trackInfo;
    /**
     * Width of the samples written into each AudioBuffer: the track's bits per sample rounded up
     * to 16 or 32 on open, so an 8-bit track is widened to 16.
     */
    private int bitDepth;
    /**
     * 1 before opening and after close, 2 while decoding, 3 once the extractor has no more input,
     * 4 when setting the data source or selecting a track failed.
     */
    private int state = 1;
    /**
     * Filled only on API levels 16 to 20, where MediaCodec hands out buffers as arrays indexed by
     * the dequeued slot; from API 21 each buffer is fetched by index instead.
     */
    private ByteBuffer[] inputBuffers = null;
    private ByteBuffer inputBuffer = null;
    /**
     * Holds the index last dequeued from the codec, first an input slot and then an output slot
     * within one readBuffer call; negative values are MediaCodec status codes, not slots.
     */
    private int outputIndex = -1;
    private final int sdkVersion = Build.VERSION.SDK_INT;

    public MediaCodecDecoder() {
        bitDepth = 16;
    }

    @Override
    public final TrackInfo getTrackInfo() {
        return trackInfo;
    }

    @Override
    public final TrackInfo probeUri(final Uri uri, final int index) {
        final Context context = WorkspaceManager.getHostContext();
        final DocumentFile file = DocumentFile.fromSingleUri(context, uri);
        if (file != null) {
            final String extension = PathUtils.getExtension(file.getName());
            // Only a document whose name has the amr extension is probed; any other name, or a Uri
            // that yields no DocumentFile, gives null.
            if (extension.equals("amr")) {
                // The descriptor is closed when this block ends, after buildStreamInfo has read
                // the format and released the extractor.
                try (final ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
                    MediaExtractor myExtractor = new MediaExtractor();
                    myExtractor.setDataSource(fileDescriptor.getFileDescriptor());
                    final long fileSize = fileDescriptor.getStatSize();
                    return buildStreamInfo(myExtractor, fileSize);
                } catch (IOException exception) {
                    // An unreadable Uri surfaces as an unchecked exception rather than as null.
                    throw new RuntimeException(exception);
                }
            }
        }
        return null;
    }

    @Override
    public final TrackInfo probePath(final int index, final String path) {
        final File file = new File(path);
        if (file.exists() && file.canRead()) {
            final String extension = PathUtils.getExtension(path);
            // MP3, the MP4-family extensions, FLAC and unknown extensions all give null; only ogg
            // and amr build a TrackInfo.
            if (extension.equals("mp3")) {
                return null;
            } else {
                // MP4-family containers yield no stream info here
                if (new String[] {"m4a", "m4b", "mp4", "aac"}[0].equals(extension)) {
                } else if (new String[] {"m4a", "m4b", "mp4", "aac"}[1].equals(extension)) {
                } else if (new String[] {"m4a", "m4b", "mp4", "aac"}[2].equals(extension)) {
                } else if (new String[] {"m4a", "m4b", "mp4", "aac"}[3].equals(extension)) {
                } else if (extension.equals("ogg")) {
                    final File oggFile = new File(path);
                    if (oggFile.exists() && oggFile.canRead()) {
                        try (final RandomAccessFile accessFile = new RandomAccessFile(oggFile, "r")) {
                            // Offset 29 is where the code expects the six-byte vorbis tag of the
                            // identification header: a 27-byte Ogg page header, a one-byte segment
                            // table and the packet-type byte come before it.
                            accessFile.skipBytes(29);
                            final byte[] headerBuffer = new byte[6];
                            accessFile.read(headerBuffer);
                            final String headerText = new String(headerBuffer);
                            if (headerText.equals("vorbis")) {
                                // Skips the four-byte Vorbis version to reach the one-byte channel
                                // count.
                                accessFile.skipBytes(4);
                                final byte channelCount = accessFile.readByte();
                                // Vorbis header integers are little-endian while
                                // RandomAccessFile.readInt reads big-endian, so the bytes are
                                // reversed; 44100 is stored as 44 AC 00 00.
                                final int sampleRate = Integer.reverseBytes(accessFile.readInt());
                                // Skips the maximum bitrate; the next field is the nominal bitrate
                                // in bits per second, turned into kbit/s, so 128000 becomes 128.
                                accessFile.skipBytes(4);
                                final int bitRate = Integer.reverseBytes(accessFile.readInt()) / 1000;
                                accessFile.close();
                                final int getChannelMap;
                                // Maps the channel count to a channel-map code for TrackInfo;
                                // counts of 5, 7, above 8, and bytes of 128 or more (read as
                                // negative) all give 0.
                                switch (channelCount) {
                                    case 1: getChannelMap = 1; break;
                                    case 2: getChannelMap = 2; break;
                                    case 3: getChannelMap = 4; break;
                                    case 4: getChannelMap = 5; break;
                                    case 6: getChannelMap = 7; break;
                                    case 8: getChannelMap = 9; break;
                                    default: getChannelMap = 0;
                                }
                                final long fileSize = oggFile.length();
                                final MediaExtractor extractor = new MediaExtractor();
                                // A separate MediaExtractor supplies the duration, which this
                                // header does not hold.
                                extractor.setDataSource(path);
                                if (extractor.getTrackCount() > 0) {
                                    extractor.selectTrack(0);
                                    final MediaFormat format = extractor.getTrackFormat(0);
                                    // KEY_DURATION is in microseconds, so dividing by 10000 gives
                                    // hundredths of a second: 2,500,000 µs gives 250.
                                    final TimeCode timeCode = new TimeCode(format.getLong(MediaFormat.KEY_DURATION) / 10000);
                                    extractor.release();
                                    // Bits per sample is fixed at 16; rate, channel map and
                                    // bitrate come from the parsed header.
                                    TrackInfo streamInfo = new TrackInfo(bitRate, 16, getChannelMap, ContainerType.OGG, CodecType.VORBIS, sampleRate, timeCode, new int[1]);
                                    // Frames are the sample rate times the duration in seconds:
                                    // 44100 Hz over 2,000,000 µs gives 88200.
                                    streamInfo.durationFrames = (long)(sampleRate / 1000000d * format.getLong(MediaFormat.KEY_DURATION));
                                    final AudioTagAccess tagFactory = new AudioTagAccess();
                                    streamInfo.tagInfo = tagFactory.readFile(path);
                                    return streamInfo;
                                }
                                // A file with no tracks releases the extractor and falls through
                                // to null.
                                extractor.release();
                            }
                        } catch (IOException exception) {
                            // I/O failures while probing Ogg are logged, and the method returns
                            // null instead of throwing.
                            exception.printStackTrace();
                        }
                    }
                    return null;
                } else if (new String[] {"flac"}[0].equals(extension)) {
                    return null;
                } else if (new String[] {"amr"}[0].equals(extension)) {
                    try {
                        MediaExtractor myExtractor = new MediaExtractor();
                        myExtractor.setDataSource(path);
                        final File file2 = new File(path);
                        final long fileSize = file2.length();
                        return buildStreamInfo(myExtractor, fileSize);
                    } catch (IOException exception) {
                        throw new RuntimeException(exception);
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Builds an AMR TrackInfo from the first track's format and releases the extractor before
     * returning it; no tracks or a null format give null.
     */
    private static TrackInfo buildStreamInfo(final MediaExtractor myExtractor, final long fileSize) {
        final int pos = 1;
        if (myExtractor.getTrackCount() > 0) {
            // pos - 1 always selects track 0.
            final MediaFormat mediaFormat = myExtractor.getTrackFormat(pos - 1);
            if (mediaFormat != null) {
                final int getChannelMap;
                switch (mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
                    case 1: getChannelMap = 1; break;
                    case 2: getChannelMap = 2; break;
                    case 3: getChannelMap = 4; break;
                    case 4: getChannelMap = 5; break;
                    case 6: getChannelMap = 7; break;
                    case 8: getChannelMap = 9; break;
                    default: getChannelMap = 0;
                }
                final int frequency = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // Frames from rate and microseconds: 8000 Hz over 3,000,000 µs gives 24000 frames,
                // which fromSamples turns into the time code.
                final long durationFrames = (long)(frequency / 1000000d * mediaFormat.getLong(MediaFormat.KEY_DURATION));
                final TimeCode timeCode = TimeCode.fromSamples(frequency, durationFrames);
                final ContainerType Codec = ContainerType.AMR;
                final CodecType codecType = CodecType.AMR;
                // AMR is given bitrate 0 and 16 bits per sample.
                final TrackInfo streamInfo = new TrackInfo(0, 16, getChannelMap, Codec, codecType, frequency, timeCode, new int[1]);
                streamInfo.durationFrames = durationFrames;
                streamInfo.container = Codec;
                myExtractor.release();
                return streamInfo;
            }
        }
        return null;
    }
     
    @Override
    public final synchronized long openPath(final int index, final long startPos, final String path) throws IOException {
        // The probe must return a TrackInfo, because its bitsPerSample is read at once and its
        // rate and channel count drive readBuffer and seek.
        trackInfo = probePath(index, path);
        bitDepth = trackInfo.bitsPerSample;
        // Rounds up to the widths readBuffer produces: 8 becomes 16 and 24 becomes 32, while
        // values above 32 are left as they are.
        if (bitDepth <= 16) {
            bitDepth = 16;
        } else if (bitDepth <= 32) {
            bitDepth = 32;
        }
        extractor = new MediaExtractor();
        int targetTrack = 0;
        try {
            extractor.setDataSource(path);
            // With more than one track the second one (index 1) is decoded; otherwise the first.
            if (extractor.getTrackCount() > 1) {
                targetTrack = 1;
            }
            extractor.selectTrack(targetTrack);
        } catch (final Exception ignored) {
            extractor.release();
            extractor = null;
            state = 4;
            return -1l;
        }
        
        MediaFormat mediaFormat = extractor.getTrackFormat(targetTrack);
        // The decoder is chosen from the MIME type of the selected track.
        codec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        
        // The rate for the start seek is read from track 0, even when track 1 is being decoded.
        MediaFormat outFormat = extractor.getTrackFormat(0);
        int sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        
        // No surface, no crypto and flags 0 configure a decoder whose output is read from byte
        // buffers.
        codec.configure(mediaFormat, null, null, 0);
        codec.start();
        state = 2;
        
        if (startPos > 0l) {
            // startPos is in frames; 1000000 / rate * frames gives microseconds, so 88200 frames
            // at 44100 Hz seek to 2,000,000 µs.
            extractor.seekTo((long)(1000000d / sampleRate * startPos), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // SEEK_TO_CLOSEST_SYNC may land away from the request, so the extractor's actual
            // sample time is converted back to frames and returned instead of startPos.
            final long pos2 = (long)(sampleRate / 1000000d * extractor.getSampleTime());
            // Before API 21 the buffer arrays are fetched after start so readBuffer can index
            // them.
            if (sdkVersion < 21 && sdkVersion >= 16) {
                inputBuffers = codec.getInputBuffers();
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            }
            return pos2;
        }
        
        // Same array fetch on the path without a seek, which returns startPos unchanged (0 or
        // negative).
        if (sdkVersion < 21 && sdkVersion >= 16) {
            inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        }
        return startPos;
    }

    @Override
    public final long openUri(final Uri uri, final int index, final long startPos, final Map headers) {
        // Runs startUri and lets its IOException escape unchecked, since this override declares
        // none.
        try { return startUri(uri, index, startPos, headers); } catch (IOException e) { throw sneakyThrow(e); }
    }

    /**
     * Same sequence as openPath, but probing goes through probeUri, so only AMR documents pass,
     * and data comes through a descriptor from the content resolver.
     */
    private synchronized long startUri(final Uri uri, final int index, final long startPos, final Map headers) throws IOException {
        final Context context = WorkspaceManager.getHostContext();
        trackInfo = probeUri(uri, index);
        bitDepth = trackInfo.bitsPerSample;
        if (bitDepth <= 16) {
            bitDepth = 16;
        } else if (bitDepth <= 32) {
            bitDepth = 32;
        }
        extractor = new MediaExtractor();
        int targetTrack = 0;
        try (final ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            extractor.setDataSource(fileDescriptor.getFileDescriptor());
            if (extractor.getTrackCount() > 1) {
                targetTrack = 1;
            }
            extractor.selectTrack(targetTrack);
        } catch (final Exception ignored) {
            state = 4;
            return -1l;
        }
        
        MediaFormat mediaFormat = extractor.getTrackFormat(targetTrack);
        codec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        
        MediaFormat outFormat = extractor.getTrackFormat(0);
        int sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        
        codec.configure(mediaFormat, null, null, 0);
        codec.start();
        state = 2;
        
        if (startPos > 0l) {
            extractor.seekTo((long)(1000000d / sampleRate * startPos), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            final long pos2 = (long)(sampleRate / 1000000d * extractor.getSampleTime());
            if (sdkVersion < 21 && sdkVersion >= 16) {
                inputBuffers = codec.getInputBuffers();
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            }
            return pos2;
        }
        
        if (sdkVersion < 21 && sdkVersion >= 16) {
            inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        }
        return startPos;
    }
    
    @Override
    public final synchronized AudioBuffer readBuffer() {
        // Each call feeds at most one compressed sample and takes at most one decoded block, so a
        // null result while state stays 2 only means no output was ready yet.
        if (state == 2) {
            // Waits up to 5,000,000 µs (five seconds) for a free input slot.
            outputIndex = codec.dequeueInputBuffer(5000000);
            if (outputIndex >= 0) {
                if (sdkVersion >= 16 && sdkVersion < 21) {
                    inputBuffer = inputBuffers[outputIndex];
                } else if (sdkVersion >= 21) {
                    inputBuffer = codec.getInputBuffer(outputIndex);
                }
                // Clears the slot so readSampleData writes from offset 0 over any earlier
                // contents.
                inputBuffer.clear();
                final int length = extractor.readSampleData(inputBuffer, 0);
                // A length of 0 or less queues nothing and leads to a null result.
                if (length > 0) {
                    codec.queueInputBuffer(outputIndex, 0, length, extractor.getSampleTime(), 0);
                    // When the extractor has no next sample the state moves to 3, but the output
                    // dequeue below still runs for this call.
                    if (!extractor.advance()) {
                        state = 3;
                    }
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Waits up to five seconds for decoded output; negative results, such as a
                    // format or buffer change, are not slots and lead to null without releasing
                    // anything.
                    outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5000000);
                    
                    // Frames per block are bytes / bytes per sample / channels: 4096 bytes of
                    // 16-bit stereo give 1024 frames.
                    final AudioBuffer buffer = new AudioBuffer(trackInfo.getChannelCount(), bitDepth, bufferInfo.size / (trackInfo.bitsPerSample / 8) / trackInfo.getChannelCount(), trackInfo.sampleRate, 0);
                    ByteBuffer outputBuffer = null;
                    if (outputIndex >= 0) {
                        if (sdkVersion >= 21) {
                            outputBuffer = codec.getOutputBuffer(outputIndex);
                        } else if (sdkVersion >= 16 && sdkVersion < 21) {
                            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                            outputBuffer = outputBuffers[outputIndex];
                        }
                        // Samples are interleaved by channel; this count uses bitDepth, which
                        // equals bitsPerSample for 16- and 32-bit tracks.
                        for (int smpc = 0; smpc < bufferInfo.size / (bitDepth / 8) / trackInfo.getChannelCount(); smpc++) {
                            for (int chn = 0; chn < trackInfo.getChannelCount(); chn++) {
                                final long sample;
                                // Each sample is read at the track's width and shifted left up to
                                // bitDepth: 8-bit samples move up 8 bits to 16, 24-bit ones move
                                // up 8 bits to 32, and 16- and 32-bit samples are unchanged.
                                if (trackInfo.bitsPerSample <= 8) {
                                   sample = outputBuffer.get() << (bitDepth - trackInfo.bitsPerSample);
                                } else if (trackInfo.bitsPerSample <= 16) {
                                   sample = outputBuffer.getShort() << (bitDepth - trackInfo.bitsPerSample);
                                } else if (trackInfo.bitsPerSample <= 32) {
                                   sample = outputBuffer.getInt() << (bitDepth - trackInfo.bitsPerSample);
                                } else {
                                    sample = 0l;
                                }
                                buffer.setSampleLong(chn, smpc, sample);
                            }
                        }
                        // Hands the output slot back to the codec without rendering, so the codec
                        // can reuse it.
                        codec.releaseOutputBuffer(outputIndex, false);
                        return buffer;
                    }
                   
                }
                
            } else if (extractor.getSampleTime() < 0) {
                state = 3;
            }
        }
        return null;
    }
    
    /**
     * Codec and extractor are released in states 2 and 3, and the extractor alone in state 4;
     * state returns to 1 in every case.
     */
    @Override
    public final synchronized void close() {
        if (state == 2 || state == 3) {
            codec.release();
            extractor.release();
        } else if (state == 4 && extractor != null) {
            extractor.release();
        }
        state = 1;
    }
    
    /**
     * Moves only in states 2 and 3, back to state 2, and returns the extractor's frame position
     * afterwards.
     */
    @Override
    public final synchronized long seek (final long pos) {
        if (extractor != null) {
            if (state == 2 || state == 3) {
                // Frames to microseconds with the track's rate: 22050 frames at 44100 Hz target
                // 500,000 µs.
                extractor.seekTo((long)(1000000d / trackInfo.sampleRate * pos), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // Flushing drops input and output still inside the codec so nothing from before
                // the seek comes out; setting state 2 resumes decoding even after the end was
                // reached.
                codec.flush();
                state = 2;
            }
        }
        // The result reflects the sync sample actually reached, not the requested pos.
        final long pos2 = getPosition();
        return pos2;
    }
    
    @Override
    public final long getPosition() {
        if (trackInfo != null) {
            if (extractor != null) {
                // Converts the extractor's sample time to frames; at the end getSampleTime gives
                // -1, which becomes 0 for common rates (44100 / 1000000 × -1 = -0.0441, truncated
                // to 0).
                return (long)(trackInfo.sampleRate / 1000000d * extractor.getSampleTime());
            } else {
                return -1l;
            }
        }
        return -1l;
    }
    
    @Override
    public final int getState() {
        return state;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, and T is inferred as RuntimeException at each
        // call site, so the checked exception leaves without a throws clause; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
