/*
 * Builds WAV files and decodes them with AudioDecoder.fromPath, checking the stream info that
 * probePath reports and the sample values that readBuffer returns after openPath. One test writes
 * a file through AppStart.wav. Another assembles raw RIFF bytes for an extensible 24-bit header
 * and for extra chunks around 'data'. The last checks that unknown extensions get no decoder.
 */
package app.audio3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.audio2.AudioBuffer;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.AppStart;

/** The app's own WAV decoder reads a file's stream info and its samples. */
@RunWith(RobolectricTestRunner.class)
public class WavDecoderTest {

    @Test
    public void readsInfoAndSamples() throws Exception {
        // Channel 0 holds the frame index and channel 1 its negation, so frame 100 reads 100 and
        // -100.
        File wav = AppStart.wav(File.createTempFile("test", ".wav"), 22050, 2, 10000, (f, c) -> c == 0 ? f : -f);
        AudioDecoder decoder = AudioDecoder.fromPath(wav.getPath());
        TrackInfo info = decoder.probePath(0, wav.getPath());
        assertEquals(22050, info.sampleRate);
        assertEquals(2, info.getChannelCount());
        assertEquals(16, info.bitsPerSample);
        assertEquals(10000, info.durationFrames);

        decoder.openPath(0, 0, wav.getPath());
        AudioBuffer first = decoder.readBuffer();
        // The test expects reads in blocks of 8192 frames, so 10000 frames take two reads.
        assertEquals(8192, first.getSampleCount());
        assertEquals(100, first.getSample(0, 100));
        assertEquals(-100, first.getSample(1, 100));
        AudioBuffer last = decoder.readBuffer();
        // The second block holds the remaining 10000 - 8192 = 1808 frames, and frame 9000 sits at
        // index 808 in it.
        assertEquals(10000 - 8192, last.getSampleCount());
        assertEquals(9000, last.getSample(0, 9000 - 8192));
        assertEquals(3, decoder.getState());
        decoder.close();
    }

    @Test
    public void readsExtensibleWavAndSkipsChunksAroundData() throws Exception {
        // 24-bit stereo in the extensible format (40-byte fmt, tag 0xFFFE, PCM sub-format GUID), as ffmpeg writes it
        ByteBuffer ext = ByteBuffer.allocate(68 + 600).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 68 - 8 = 60 header bytes plus 600
        // data bytes. The fmt fields are 2 channels at 48000 Hz, a byte rate of 48000 * 6 and a
        // block align of 6 (two 3-byte samples), extension size 22, 24 valid bits and channel mask
        // 3.
        ext.put("RIFF".getBytes()).putInt(60 + 600).put("WAVEfmt ".getBytes()).putInt(40).putShort((short) 0xFFFE)
                .putShort((short) 2).putInt(48000).putInt(48000 * 6).putShort((short) 6).putShort((short) 24)
                .putShort((short) 22).putShort((short) 24).putInt(3)
                .put(new byte[] {1, 0, 0, 0, 0, 0, 16, 0, (byte) 0x80, 0, 0, (byte) 0xAA, 0, 0x38, (byte) 0x9B, 0x71})
                .put("data".getBytes()).putInt(600);
        for (int f = 0; f < 100; f++) {
            // Each 24-bit sample is written low byte first; frame f holds f * 1000 on the left
            // channel and its negation on the right.
            for (int v : new int[] {f * 1000, -f * 1000}) ext.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16));
        }
        AudioBuffer read = decodeWhole(ext.array(), 48000, 2, 100);
        assertEquals(50000 << 8, read.getSample(0, 50)); // a 24-bit sample fills the upper bytes
        assertEquals(-50000 << 8, read.getSample(1, 50));

        // 16-bit mono, an odd-sized chunk and its pad byte before 'data', a LIST chunk after it (as tagged WAVs have)
        ByteBuffer tagged = ByteBuffer.allocate(44 + 12 + 200 + 24).order(ByteOrder.LITTLE_ENDIAN);
        // 36 covers "WAVE" and the fmt chunk; the 12-byte JUNK chunk is an 8-byte header, 3 bytes
        // and a pad byte; then come 200 data bytes and the 24-byte LIST chunk.
        tagged.put("RIFF".getBytes()).putInt(36 + 12 + 200 + 24).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("JUNK".getBytes()).putInt(3).put(new byte[4]) // 3 bytes and the pad byte
                .put("data".getBytes()).putInt(200);
        // Frame f holds f * 100, so the last frame, 99, reads 9900.
        for (int f = 0; f < 100; f++) tagged.putShort((short) (f * 100));
        // The LIST body is 16 bytes: "INFO", "INAM", the length 4 and "Song".
        tagged.put("LIST".getBytes()).putInt(16).put("INFOINAM".getBytes()).putInt(4).put("Song".getBytes());
        read = decodeWhole(tagged.array(), 8000, 1, 100);
        assertEquals(9900, read.getSample(0, 99));
    }

    /** Writes the bytes as a .wav file, checks its stream info and reads all its frames in one block. */
    private static AudioBuffer decodeWhole(byte[] bytes, int rate, int channels, int frames) throws Exception {
        File wav = File.createTempFile("test", ".wav");
        java.nio.file.Files.write(wav.toPath(), bytes);
        AudioDecoder decoder = AudioDecoder.fromPath(wav.getPath());
        TrackInfo info = decoder.probePath(0, wav.getPath());
        assertNotNull("the probe refused the file", info);
        assertEquals(rate, info.sampleRate);
        assertEquals(channels, info.getChannelCount());
        assertEquals(frames, info.durationFrames);

        decoder.openPath(0, 0, wav.getPath());
        AudioBuffer read = decoder.readBuffer();
        assertEquals(frames, read.getSampleCount());
        // All the frames come in the first read, so the next read is expected to give null.
        assertNull(decoder.readBuffer());
        decoder.close();
        return read;
    }

    @Test
    public void unknownExtensionHasNoDecoder() {
        // The decoder is chosen by file extension, so a .txt path and a path without an extension
        // both give null.
        assertNull(AudioDecoder.fromPath("/tmp/notes.txt"));
        assertNull(AudioDecoder.fromPath("/tmp/noextension"));
    }
}
