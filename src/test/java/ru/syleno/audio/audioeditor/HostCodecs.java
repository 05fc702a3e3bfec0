package ru.syleno.audio.audioeditor;

import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import ru.syleno.wrappers.ffmpeg.FFmpegDecoder;

/**
 * The host's part: the device's media extractor and audio decoders, which Robolectric leaves empty, in
 * Robolectric's own shadows (this shadow of MediaExtractor is named in robolectric.properties; AppStart.open
 * installs the decoders). The first time the app hands MediaExtractor a file (by path, or by a descriptor,
 * which reads its file), its audio track is read as the device's extractor reads it: the format (mime, rate,
 * channels, duration) and, as samples, the stream behind the container's magic, handed out a frame (20 ms) a
 * sample with its time, as the device does; a seek moves to the frame at or before the time asked (each frame
 * is a sync sample), and advance is false once the last sample is passed. The
 * decoder registered for the mime appends each piece behind the magic to a file that one FFmpeg wrapper
 * decoder (the shim over Debian's libavcodec) reads on, and gives its 16-bit PCM. Containers: AMR-NB and
 * AMR-WB. One stream a mime at a time: configuring a codec starts a new stream.
 */
@Implements(MediaExtractor.class)
public class HostCodecs extends ShadowMediaExtractor {
    /** Container magic and the mime of its stream. */
    static final String[][] CONTAINERS = {{"#!AMR\n", MediaFormat.MIMETYPE_AUDIO_AMR_NB}, {"#!AMR-WB\n", MediaFormat.MIMETYPE_AUDIO_AMR_WB}};
    /** Bytes of a frame, its header's included, by the frame type in the header's bits 3-6 (RFC 4867, 5.3): for each container above. */
    static final int[][] FRAME_BYTES = {{13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1}, {18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1}};
    static final long FRAME_US = 20000;
    /** Files the extractor has read, with the offset of each frame in the track's stream and the stream's end (none for no track). */
    private static final Map<String, int[]> read = new HashMap<>();
    /** The file this extractor reads. */
    private String path;

    /** Installs the decoders in the running host, as the device has them; the extractor holds no track yet. */
    static void install() {
        ShadowMediaExtractor.reset();
        read.clear();
        for (String[] c : CONTAINERS) {
            // 61 bytes: the largest frame (AMR-WB at 23.85 kbit/s); the output has room for far more than a frame's samples
            ShadowMediaCodec.addDecoder(c[1], new ShadowMediaCodec.CodecConfig(61, 65536, new Decoder(c[0])));
        }
    }

    @Implementation
    protected void setDataSource(String path) {
        track(path);
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd) {
        setDataSource(path(fd));
    }

    /** Robolectric's moves past the last sample and is false only at the next call. */
    @Implementation
    protected boolean advance() {
        return super.advance() && getSampleTime() >= 0;
    }

    /** One frame, as the device hands out a sample. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int frame = frame();
        if (frame < 0) return super.readSampleData(buffer, offset);
        int[] frames = read.get(path);
        ByteBuffer one = ByteBuffer.allocate(frames[frame + 1] - frames[frame]);
        int length = super.readSampleData(one, 0);
        buffer.put(one.array(), 0, length);
        return length;
    }

    /** The time of the frame that will be handed out next; -1 past the last one. */
    @Implementation
    protected long getSampleTime() {
        int frame = frame();
        return frame < 0 ? -1 : frame * FRAME_US;
    }

    /** Every frame is a sync sample: to the frame at or before the time, or past the last one. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int[] frames = read.get(path), positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        positions[(int) ReflectionHelpers.getField(this, "selectedTrackIndex")] = frames[(int) Math.min(timeUs / FRAME_US, frames.length - 1)];
    }

    /** The index of the frame at the read position of the selected track, or -1 when there is none. */
    private int frame() {
        int[] frames = read.get(path);
        int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
        if (frames == null || frames.length == 0 || track < 0) return -1;
        int frame = Arrays.binarySearch(frames, ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track]);
        return frame < 0 || frame == frames.length - 1 ? -1 : frame;
    }

    /** The file a descriptor reads. */
    private static String path(FileDescriptor fd) {
        try {
            Field raw = FileDescriptor.class.getDeclaredField("fd");
            raw.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + raw.getInt(fd))).toString();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the file's audio track into the extractor's table once, when its container is known. */
    private static void track(String path) {
        try {
            byte[] data = read.containsKey(path) ? new byte[0] : Files.readAllBytes(Paths.get(path));
            read.putIfAbsent(path, new int[0]);
            for (int k = 0; k < CONTAINERS.length; k++) {
                String[] c = CONTAINERS[k];
                byte[] magic = c[0].getBytes();
                if (data.length >= magic.length && Arrays.equals(magic, Arrays.copyOf(data, magic.length))) {
                    FFmpegDecoder ffmpeg = new FFmpegDecoder(path);
                    int stream = ffmpeg.getStreams()[0], channels = ffmpeg.getChannelCount(stream), rate = ffmpeg.getSampleRate(stream);
                    ffmpeg.closeDecoder();
                    byte[] track = Arrays.copyOfRange(data, magic.length, data.length);
                    int[] frames = new int[track.length + 1];
                    int n = 0;
                    for (int at = 0; at < track.length; at += FRAME_BYTES[k][(track[at] >> 3) & 15]) frames[n++] = at;
                    frames[n++] = track.length;
                    read.put(path, Arrays.copyOf(frames, n));
                    MediaFormat format = MediaFormat.createAudioFormat(c[1], rate, channels);
                    format.setLong(MediaFormat.KEY_DURATION, (n - 1) * FRAME_US);
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, track);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A decoder for one container's stream: the pieces go behind its magic into a file, which one FFmpeg
     * decoder reads on from the last sample it gave, so the decoder's state runs on from piece to piece.
     */
    static class Decoder implements ShadowMediaCodec.CodecConfig.Codec {
        private final String magic;
        private File file;
        private FileOutputStream stream;
        private FFmpegDecoder ffmpeg;
        private long given;

        Decoder(String magic) {
            this.magic = magic;
        }

        @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            try {
                if (ffmpeg != null) ffmpeg.closeDecoder();
                if (stream != null) stream.close();
                if (file != null) file.delete();
                ffmpeg = null;
                given = 0;
                file = File.createTempFile("codec", ".amr");
                file.deleteOnExit();
                stream = new FileOutputStream(file);
                stream.write(magic.getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override public void process(ByteBuffer in, ByteBuffer out) {
            try {
                byte[] piece = new byte[in.remaining()];
                in.get(piece);
                stream.write(piece);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (ffmpeg == null) {
                ffmpeg = new FFmpegDecoder(file.getPath());
                ffmpeg.setStreamIndex(ffmpeg.getStreams()[0]);
            } else {
                ffmpeg.seekPos(given);
            }
            int channels = ffmpeg.getChannelCount(ffmpeg.getStreamIndex());
            for (List<Object> frames; (frames = ffmpeg.getNextFramesList()) != null; ) {
                for (int i = 0; i + channels <= frames.size(); i += channels) {
                    short[] pcm = FFmpegDecoder.interleave(frames.subList(i, i + channels).toArray());
                    for (short s : pcm) out.putShort(s);
                    given += pcm.length / channels;
                }
            }
        }
    }
}
