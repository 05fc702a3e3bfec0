package app.audio3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.audio2.AudioBuffer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.AppStart;

/** J13: the app's own WAV decoder reads a file's stream info and its samples. */
@RunWith(RobolectricTestRunner.class)
public class WavDecoderTest {

    @Test
    public void readsInfoAndSamples() throws Exception {
        File wav = AppStart.wav(File.createTempFile("test", ".wav"), 22050, 2, 10000, (f, c) -> c == 0 ? f : -f);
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
