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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import ru.syleno.wrappers.ffmpeg.FFmpegDecoder;

/**
 * The host's part: the device's media extractor and audio decoders, which Robolectric leaves empty, in
 * Robolectric's own shadows (this shadow of MediaExtractor is named in robolectric.properties; AppStart.open
 * installs the decoders). The first time the app hands MediaExtractor a file (by path, or by a descriptor,
 * which reads its file), its audio track is read as the device's extractor reads it: the format (mime, rate,
 * channels, duration) and, as samples, the stream behind the container's magic, which Robolectric hands out in
 * pieces of the codec's input buffer; advance is false once the last sample is passed, as on the device. The
 * decoder registered for the mime appends each piece behind the magic to a file that one FFmpeg wrapper
 * decoder (the shim over Debian's libavcodec) reads on, and gives its 16-bit PCM. Containers: AMR-NB and
 * AMR-WB. One stream a mime at a time: configuring a codec starts a new stream.
 */
@Implements(MediaExtractor.class)
public class HostCodecs extends ShadowMediaExtractor {
    /** Container magic and the mime of its stream. */
    static final String[][] CONTAINERS = {{"#!AMR\n", MediaFormat.MIMETYPE_AUDIO_AMR_NB}, {"#!AMR-WB\n", MediaFormat.MIMETYPE_AUDIO_AMR_WB}};
    /** Files the extractor has read. */
    private static final Set<String> read = new HashSet<>();

    /** Installs the decoders in the running host, as the device has them; the extractor holds no track yet. */
    static void install() {
        ShadowMediaExtractor.reset();
        read.clear();
        for (String[] c : CONTAINERS) {
            // 32 bytes: one AMR-NB frame at 12.2 kbit/s; the output has room for the most frames a piece can end
            ShadowMediaCodec.addDecoder(c[1], new ShadowMediaCodec.CodecConfig(32, 65536, new Decoder(c[0])));
        }
    }

    @Implementation
    protected void setDataSource(String path) {
        track(path);
        super.setDataSource(path);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd) {
        setDataSource(path(fd));
    }

    /** Robolectric's moves past the last sample and is false only at the next call. */
    @Implementation
    protected boolean advance() {
        return super.advance() && super.readSampleData(ByteBuffer.allocate(1), 0) > 0;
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
            byte[] data = read.add(path) ? Files.readAllBytes(Paths.get(path)) : new byte[0];
            for (String[] c : CONTAINERS) {
                byte[] magic = c[0].getBytes();
                if (data.length >= magic.length && Arrays.equals(magic, Arrays.copyOf(data, magic.length))) {
                    FFmpegDecoder ffmpeg = new FFmpegDecoder(path);
                    int stream = ffmpeg.getStreams()[0], channels = ffmpeg.getChannelCount(stream), rate = ffmpeg.getSampleRate(stream);
                    ffmpeg.setStreamIndex(stream);
                    long samples = 0;
                    for (List<Object> frames; (frames = ffmpeg.getNextFramesList()) != null; ) {
                        for (Object frame : frames) samples += ((short[]) frame).length;
                    }
                    ffmpeg.closeDecoder();
                    MediaFormat format = MediaFormat.createAudioFormat(c[1], rate, channels);
                    format.setLong(MediaFormat.KEY_DURATION, samples / channels * 1000000L / rate);
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, Arrays.copyOfRange(data, magic.length, data.length));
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
