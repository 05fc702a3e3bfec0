/*
 * Decodes Ogg Opus audio through an OpusFileDecoder wrapper into AudioBuffer blocks, and probes
 * files or Uris to build a TrackInfo. Probing combines the wrapper's sample count and bitrate with
 * the channel count read from the Opus identification header, plus tags from OpusTagHandler.
 * openPath or openUri probes, opens a fresh wrapper on the source, seeks it to the start frame and
 * sets state 2. readBuffer then decodes block by block while position counts frames at a fixed
 * 48000 Hz. State 3 marks the end, and close returns to state 1.
 */
package app.audio3;

import app.audio.WorkspaceManager;

import app.audio2.AudioBuffer;

import app.galdalio.OpusTagHandler;

import timecode.TimeCode;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;


import ru.syleno.wrappers.OpusFileDecoder;

public final class OpusDecoder extends AudioDecoder {
    private TrackInfo trackInfo;
    private OpusFileDecoder decoder;
    private int state = 1;
    /**
     * Frame position kept by this class rather than asked of the wrapper: -1 until opened, set by
     * open and seek, and advanced by each decoded block.
     */
    private long position;

    public OpusDecoder() {
        position = -1l;
    }
    
    @Override
    public final TrackInfo getTrackInfo() {
        return trackInfo;
    }

    @Override
    public final TrackInfo probePath(final int index, final String path) {
        final File file = new File(path);
        if (file.exists() && file.canRead()) {
            try {
                // Two readers of one file: the wrapper supplies sample count and bitrate, and the
                // stream supplies raw header bytes; buildStreamInfo closes both.
                final OpusFileDecoder streamDecoder = new OpusFileDecoder(path);
                final FileInputStream reader = new FileInputStream(path);
                final TrackInfo streamInfo = buildStreamInfo(streamDecoder, reader);
                final OpusTagHandler handler = new OpusTagHandler();
                if (streamInfo != null) {
                    streamInfo.tagInfo = handler.readTagsFromFile(path);
                }
                return streamInfo;
            } catch (final IOException exception) {
                throw new RuntimeException(exception);
            }
        }
        return null;
    }

    @Override
    public final TrackInfo probeUri(final Uri uri, final int index) {
        final Context context = WorkspaceManager.getHostContext();
        try {
            // Two descriptors on one Uri: fd1's raw descriptor is detached and handed to the
            // wrapper, which then owns it, while fd2 backs the header stream and is closed in the
            // finally block.
            final ParcelFileDescriptor fd1 = context.getContentResolver().openFileDescriptor(uri, "r");
            final ParcelFileDescriptor fd2 = context.getContentResolver().openFileDescriptor(uri, "r");
            if (fd1 != null && fd2 != null) {
                try {
                    final OpusFileDecoder streamDecoder = new OpusFileDecoder(fd1.detachFd());
                    final FileInputStream reader = new FileInputStream(fd2.getFileDescriptor());
                    final TrackInfo streamInfo = buildStreamInfo(streamDecoder, reader);
                    final OpusTagHandler handler = new OpusTagHandler();
                    if (streamInfo != null) {
                        streamInfo.tagInfo = handler.readTagsFromUri(uri);
                    }
                    return streamInfo;
                } finally {
                    fd2.close();
                }
            }
            // Reached only when one descriptor came back null; the other one is closed here.
            if (fd1 != null) {
                fd1.close();
            }
            if (fd2 != null) {
                fd2.close();
            }
        } catch (final IOException ignored) {}
        return null;
    }
    
    private TrackInfo buildStreamInfo(final OpusFileDecoder streamDecoder, final FileInputStream reader) {
        final int length = streamDecoder.getSampleCount();
        final int bitRate = streamDecoder.getBitrate();
        // The wrapper is needed only for these two values and is closed at once.
        streamDecoder.close();
        try {
            // Skipping 37 bytes puts the reader at the channel count: the 27-byte Ogg page header,
            // a one-byte segment table, the eight-byte OpusHead tag and the version byte come
            // first.
            reader.skip(37);
            // read returns -1 at end of stream, which maps to 0 like any unlisted count.
            final int channelCount = reader.read();
            final int channelMap;
            switch (channelCount) {
                case 1: channelMap = 1; break;
                case 2: channelMap = 2; break;
                case 3: channelMap = 4; break;
                case 4: channelMap = 5; break;
                case 6: channelMap = 7; break;
                case 8: channelMap = 9; break;
                default: channelMap = 0;
            }
            // Skips the two-byte pre-skip field to reach the stored input sample rate.
            reader.skip(2);
            final byte[] byteData = new byte[4];
            reader.read(byteData);
            final ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put(byteData);
            buffer.rewind();
            // The header is little-endian while ByteBuffer defaults to big-endian, hence the order
            // change before getInt.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            final int sampleRate = buffer.getInt();
            final long durationFrames = length;
            // Opus decodes at 48000 Hz, so the time code and the track use that rate: 96000
            // samples give two seconds.
            final TimeCode timeCode = TimeCode.fromSamples(48000, durationFrames);
            final long fileSize = reader.getChannel().size();
            final ContainerType Codec = ContainerType.OGG;
            final CodecType codecType = CodecType.OPUS;
            final TrackInfo streamInfo = new TrackInfo(bitRate, 16, channelMap, Codec, codecType, 48000, timeCode, new int[1]);
            reader.close();
            streamInfo.durationFrames = durationFrames;
            return streamInfo;
        } catch (final IOException exception) {
            state = 4;
            exception.printStackTrace();
            try {
                reader.close();
            } catch (final IOException closeError) {}
            return null;
        }
    }

    @Override
    public final synchronized long openPath(final int index, final long startPos, final String path) throws IOException {
        trackInfo = probePath(index, path);
        decoder = new OpusFileDecoder(path);
        // The wrapper seeks to startPos directly, and startPos is returned as the new position.
        decoder.seek(startPos);
        position = startPos;
        state = 2;
        return startPos;
    }

    @Override
    public final long openUri(final Uri uri, final int index, final long startPos, final Map headers) {
        try { return startUri(uri, index, startPos, headers); } catch (IOException e) { throw sneakyThrow(e); }
    }

    private synchronized long startUri(final Uri uri, final int index, final long startPos, final Map headers) throws IOException {
        final Context context = WorkspaceManager.getHostContext();
        // fd1 is opened before probing and becomes the descriptor the decoder keeps; probeUri
        // opens its own two.
        final ParcelFileDescriptor fd1 = context.getContentResolver().openFileDescriptor(uri, "r");
        if (fd1 != null) {
            trackInfo = probeUri(uri, index);
            // A failed probe closes fd1 and reports -1 without entering state 2.
            if (trackInfo == null) {
                fd1.close();
                return -1l;
            }
            decoder = new OpusFileDecoder(fd1.detachFd());
            decoder.seek(startPos);
            position = startPos;
            state = 2;
            return startPos;
        } else {
            return -1l;
        }
    }
    
    @Override
    public final synchronized AudioBuffer readBuffer() throws EOFException {
        if (state == 2) {
            final int channelCount = trackInfo.getChannelCount();
            // readNext gives one block of interleaved 16-bit samples, or null when nothing was
            // decoded.
            short[] data = decoder.readNext();
            if (data != null) {
                final AudioBuffer buffer = new AudioBuffer(channelCount, trackInfo.bitsPerSample, data.length / channelCount, trackInfo.sampleRate, 0);
                // Frames are the array length divided by the channel count: 1920 stereo shorts
                // give 960 frames.
                for (int spmc = 0; spmc < data.length / channelCount; spmc++) {
                    for (int chn = 0; chn < channelCount; chn++) {
                        buffer.setSampleLong(chn, spmc, data[spmc * channelCount + chn]);
                    }
                }
                position += data.length / channelCount;
                return buffer;
            } else {
                // A null block counts as the end only once position has reached the probed length;
                // before that the call returns null and stays in state 2.
                if (position >= trackInfo.durationFrames) {
                    decoder.close();
                    decoder = null;
                    state = 3;
                }
            }
        }
        return null;
    }
    
    @Override
    public final synchronized void close() {
        state = 1;
        // The decoder is nulled after closing, so a second close finds nothing to release.
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
    }
    
    @Override
    public final synchronized long seek(final long pos) {
        if (decoder != null) {
            // Seeks only while decoding; after the end the decoder is gone and the last position
            // is returned unchanged.
            if (state == 2) {
                decoder.seek(pos);
                position = pos;
            }
        }
        return position;
    }
    
    @Override
    public final long getPosition() {
        return position;
    }
    
    @Override
    public final int getState() {
        return state;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // IOException propagates as it is.
        throw (T) thrown;
    }
}
