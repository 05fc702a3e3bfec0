package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import app.audio.AudioSession;
import app.audio.WorkspaceManager;
import app.audio.settings.AudioEncoder;
import app.audio.settings.BitrateSettings;
import app.audio.settings.EncodingTask;
import app.audio.settings.FlacEncoder;
import app.audio.settings.OpusEncoder;
import app.audio2.AudioBuffer;
import app.audio3.AudioDecoder;
import app.audio3.TrackInfo;
import app.audio3.TranscodeTask;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

/**
 * J12 and J13: a WAV tone is loaded into a session as the editor loads files (TranscodeTask.decode),
 * written by an encoder as EncodingTask drives it (the encoder got by its name, as the export
 * screen gets it), and read back by the decoder AudioDecoder picks for the output's extension.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecsTest {
    static final int RATE = 44100, FRAMES = 44100, HZ = 441;

    @Before
    public void start() {
        AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
    }

    static short tone(int frame) {
        return (short) Math.round(8000 * Math.sin(2 * Math.PI * HZ * frame / RATE));
    }

    /** A 16-bit stereo WAV: the tone on the left, its negative on the right. */
    static File toneWav() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + FRAMES * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + FRAMES * 4).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(RATE).putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(FRAMES * 4);
        for (int f = 0; f < FRAMES; f++) b.putShort(tone(f)).putShort((short) -tone(f));
        File file = File.createTempFile("tone", ".wav");
        file.deleteOnExit();
        try (FileOutputStream o = new FileOutputStream(file)) { o.write(b.array()); }
        return file;
    }

    /** Encodes the tone with the encoder registered under the name the given one's info gives. */
    static String encode(AudioEncoder named, Map params, String ext) throws Exception {
        File store = File.createTempFile("session", ".bin");
        store.deleteOnExit();
        AudioSession session = new AudioSession(0, 16, 0, 0L, store.getPath());
        TranscodeTask load = new TranscodeTask(0);
        load.decode(Uri.fromFile(toneWav()), 0, session, null);
        assertEquals(ProcessState.DONE, load.getState());
        AudioEncoder encoder = AudioEncoder.createEncoderByName(named.getEncoderInfo().getName());
        File file = File.createTempFile("out", ext);
        file.deleteOnExit();
        String out = file.getPath();
        EncodingTask task = new EncodingTask();
        task.encode(null, out, session, encoder, params);
        assertEquals(String.valueOf(task.getError()), ProcessState.DONE, task.getState());
        return out;
    }

    /** Reads the file back whole: checks rate, channels and length, returns the left channel. */
    static short[] readBack(String path, int rate, long frames, long tolerance) throws Exception {
        AudioDecoder decoder = AudioDecoder.fromPath(path);
        TrackInfo info = decoder.probePath(0, path);
        assertEquals(rate, info.sampleRate);
        assertEquals(2, info.getChannelCount());
        assertEquals(frames, info.durationFrames, tolerance);
        decoder.openPath(0, 0, path);
        short[] left = new short[(int) (frames + tolerance + 16384)];
        int n = 0;
        for (AudioBuffer b; (b = decoder.readBuffer()) != null; ) {
            for (int i = 0; i < b.getSampleCount(); i++) left[n++] = (short) b.getSample(0, i);
        }
        assertEquals(3, decoder.getState());
        decoder.close();
        assertEquals(frames, n, tolerance);
        return Arrays.copyOf(left, n);
    }

    /** Upward zero crossings per second over the middle half: the tone's frequency. */
    static void assertTone(short[] s, int rate) {
        int crossings = 0;
        for (int i = s.length / 4; i < s.length * 3 / 4; i++) if (s[i - 1] < 0 && s[i] >= 0) crossings++;
        assertEquals(HZ, crossings * (double) rate / (s.length / 2), 3);
    }

    @Test
    public void flacIsLossless() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(FlacEncoder.KEY_COMPRESSION_LEVEL, "8");
        short[] left = readBack(encode(new FlacEncoder(), params, ".flac"), RATE, FRAMES, 0);
        for (int f = 0; f < FRAMES; f += 97) assertEquals(tone(f), left[f]);
    }

    /** The Opus panel's bitrate and frame size reach the encoder; Opus is read by OpusDecoder, at 48 kHz. */
    @Test
    public void opusAtThePanelsBitrate() throws Exception {
        AudioEncoder panel = AudioEncoder.createEncoderByName(new OpusEncoder().getEncoderInfo().getName(),
                WorkspaceManager.getInstance());
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.opusBitrateSlider)).setValue(64);
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.opusFrameSizeSlider)).setValue(0);
        String out = encode(new OpusEncoder(), panel.getCurrentViewParams(), ".opus");
        assertEquals(64000, AudioDecoder.fromPath(out).probePath(0, out).bitrate, 16000);
        assertTone(readBack(out, 48000, 48000, 960), 48000);
    }

    /** The stream's last pages are written when the encoder is released: the length is kept. */
    @Test
    public void vorbisQualityKeepsTheLength() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(BitrateSettings.KEY_MODE, BitrateSettings.KEY_MODE_VBRQ);
        params.put(BitrateSettings.KEY_QUALITY, "3.0");
        String out = encode(new BitrateSettings(), params, ".ogg");
        // FFmpeg's Vorbis decoder gives no samples for the first packet (128 here).
        assertTone(readBack(out, RATE, FRAMES, 128), RATE);
        assertEquals(FRAMES, AudioDecoder.fromPath(out).probePath(0, out).durationFrames);
    }

    /** The FFmpeg decoder opened at a frame position starts there and counts on from it. */
    @Test
    public void ffmpegDecoderOpensAtAFramePosition() throws Exception {
        String flac = encode(new FlacEncoder(), null, ".flac");
        AudioDecoder decoder = AudioDecoder.fromPath(flac);
        assertEquals(10000, decoder.openPath(0, 10000, flac));
        AudioBuffer first = decoder.readBuffer();
        for (int i = 0; i < first.getSampleCount(); i += 37) {
            assertEquals(tone(10000 + i), first.getSample(0, i));
            assertEquals(-tone(10000 + i), first.getSample(1, i));
        }
        assertEquals(10000 + first.getSampleCount(), decoder.getPosition());
        decoder.close();
    }
}
