package app.audio3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.audio2.AudioBuffer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the app's own WAV decoder reads a file's stream info and its samples. */
@RunWith(RobolectricTestRunner.class)
public class WavDecoderTest {

    /** Writes a 16-bit PCM WAV whose left channel counts up and right channel counts down. */
    static File writeWav(int rate, int channels, int frames) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * channels * 2);
        for (int f = 0; f < frames; f++) {
            for (int c = 0; c < channels; c++) b.putShort((short) (c == 0 ? f : -f));
        }
        File file = File.createTempFile("test", ".wav");
        try (FileOutputStream o = new FileOutputStream(file)) { o.write(b.array()); }
        return file;
    }

    @Test
    public void readsInfoAndSamples() throws Exception {
        File wav = writeWav(22050, 2, 10000);
        AudioDecoder decoder = AudioDecoder.fromPath(wav.getPath());
        TrackInfo info = decoder.probePath(0, wav.getPath());
        assertEquals(22050, info.sampleRate);
        assertEquals(2, info.getChannelCount());
        assertEquals(16, info.bitsPerSample);
        assertEquals(10000, info.durationFrames);

        decoder.openPath(0, 0, wav.getPath());
        AudioBuffer first = decoder.readBuffer();
        assertEquals(8192, first.getSampleCount());
        assertEquals(100, first.getSample(0, 100));
        assertEquals(-100, first.getSample(1, 100));
        AudioBuffer last = decoder.readBuffer();
        assertEquals(10000 - 8192, last.getSampleCount());
        assertEquals(9000, last.getSample(0, 9000 - 8192));
        assertEquals(3, decoder.getState());
        decoder.close();
    }

    @Test
    public void unknownExtensionHasNoDecoder() {
        assertNull(AudioDecoder.fromPath("/tmp/notes.txt"));
        assertNull(AudioDecoder.fromPath("/tmp/noextension"));
    }
}
