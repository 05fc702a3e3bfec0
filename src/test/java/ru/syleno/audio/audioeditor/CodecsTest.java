package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.TextView;
import app.audio.AudioSession;
import app.audio.WorkspaceManager;
import app.audio.settings.AudioEncoder;
import app.audio.settings.BitDepthSettings;
import app.audio.settings.BitrateSettings;
import app.audio.settings.EncodingTask;
import app.audio.settings.FlacEncoder;
import app.audio.settings.GaldaLioEncoder;
import app.audio.settings.Mp3EncoderPanel;
import app.audio.settings.OpusEncoder;
import app.audio2.AudioBuffer;
import app.audio3.AudioDecoder;
import app.audio3.TrackInfo;
import app.audio3.TranscodeTask;
import app.parcel.Pair;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import processing.ProcessState;
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.MultifileExportWorkspace;

/**
 * A WAV tone is loaded into a session as the editor loads files (TranscodeTask.decode),
 * written by an encoder as EncodingTask drives it (the encoder got by its name, as the export
 * screen gets it), and read back by the decoder AudioDecoder picks for the output's extension.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecsTest {
    static final int RATE = 44100, FRAMES = 44100, HZ = 441;
    private MainActivity activity;

    @Before
    public void start() {
        activity = AppStart.open(new Intent(Intent.ACTION_MAIN)).get();
    }

    static short tone(int frame) {
        return (short) Math.round(8000 * Math.sin(2 * Math.PI * HZ * frame / RATE));
    }

    /** A 16-bit stereo WAV: the tone on the left, its negative on the right. */
    static File toneWav() throws Exception {
        return AppStart.wav(File.createTempFile("tone", ".wav"), RATE, 2, FRAMES, (f, c) -> c == 0 ? tone(f) : -tone(f));
    }

    /** Encodes the tone with the encoder registered under the name the given one's info gives. */
    static String encode(AudioEncoder named, Map params, String ext) throws Exception {
        File file = File.createTempFile("out", ext);
        file.deleteOnExit();
        encode(named, params, null, file.getPath());
        return file.getPath();
    }

    /** The same into a folder of the device's storage (a picked tree): the file the encoder made there. */
    static String encodeInFolder(AudioEncoder named, Map params, File folder) throws Exception {
        Pair made = encode(named, params, HostDocuments.uriOf(folder.getPath()), "tone");
        return DocumentsContract.getDocumentId((Uri) made.getFirst());
    }

    /** The tone loaded into a session of its own, as the editor loads a file. */
    static AudioSession toneSession() throws Exception {
        File store = File.createTempFile("session", ".bin");
        store.deleteOnExit();
        AudioSession session = new AudioSession(0, 16, 0, 0L, store.getPath());
        TranscodeTask load = new TranscodeTask(0);
        load.decode(Uri.fromFile(toneWav()), 0, session, null);
        assertEquals(ProcessState.DONE, load.getState());
        return session;
    }

    static Pair encode(AudioEncoder named, Map params, Uri folder, String out) throws Exception {
        AudioSession session = toneSession();
        AudioEncoder encoder = AudioEncoder.createEncoderByName(named.getEncoderInfo().getName());
        EncodingTask task = new EncodingTask();
        Pair made = task.encode(folder, out, session, encoder, params);
        assertEquals(String.valueOf(task.getError()), ProcessState.DONE, task.getState());
        return made;
    }

    static short[] readBack(String path, int rate, long frames, long tolerance) throws Exception {
        return readBack(path, rate, 2, frames, tolerance);
    }

    /** Reads the file back whole: checks rate, channels and length, returns the left channel. */
    static short[] readBack(String path, int rate, int channels, long frames, long tolerance) throws Exception {
        AudioDecoder decoder = AudioDecoder.fromPath(path);
        TrackInfo info = decoder.probePath(0, path);
        assertEquals(rate, info.sampleRate);
        assertEquals(channels, info.getChannelCount());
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

    /** The loaded tone's waveform: its 44100 frames are 157 pixels of 280 and a half one, whose peaks are kept too. */
    @Test
    public void theWaveformKeepsTheLastHalfPixel() throws Exception {
        AudioSession session = toneSession();
        session.getWaveform().buildPeaks();
        short[] last = session.getSamples(0, FRAMES - 1);
        assertTrue(Arrays.toString(last), last[0] < -7000 && last[1] > 7000);
    }

    /** FLAC level 8, written into a picked folder, keeps every sample. */
    @Test
    public void flacIsLossless() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(FlacEncoder.KEY_COMPRESSION_LEVEL, "8");
        short[] left = readBack(encodeInFolder(new FlacEncoder(), params, Files.createTempDirectory("flac").toFile()), RATE, FRAMES, 0);
        for (int f = 0; f < FRAMES; f += 97) assertEquals(tone(f), left[f]);
    }

    /**
     * The Opus panel's bitrate and frame size reach the encoder, writing into a picked folder; Opus is
     * read by OpusDecoder, at 48 kHz.
     */
    @Test
    public void opusAtThePanelsBitrate() throws Exception {
        AudioEncoder panel = AudioEncoder.createEncoderByName(new OpusEncoder().getEncoderInfo().getName(),
                WorkspaceManager.getInstance());
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.opusBitrateSlider)).setValue(64);
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.opusFrameSizeSlider)).setValue(0);
        String out = encodeInFolder(new OpusEncoder(), panel.getCurrentViewParams(), Files.createTempDirectory("opus").toFile());
        assertEquals(64000, AudioDecoder.fromPath(out).probePath(0, out).bitrate, 16000);
        assertTone(readBack(out, 48000, 48000, 960), 48000);
    }

    /**
     * Quality 3 by path: the stream's last pages are written when the encoder is released, so the
     * length is kept. Managed 192 kbit/s into a picked folder: the stream's nominal bitrate.
     */
    @Test
    public void vorbisQualityAndManagedBitrate() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put(BitrateSettings.KEY_MODE, BitrateSettings.KEY_MODE_VBRQ);
        params.put(BitrateSettings.KEY_QUALITY, "3.0");
        String out = encode(new BitrateSettings(), params, ".ogg");
        // FFmpeg's Vorbis decoder gives no samples for the first packet (128 here).
        assertTone(readBack(out, RATE, FRAMES, 128), RATE);
        assertEquals(FRAMES, AudioDecoder.fromPath(out).probePath(0, out).durationFrames);

        params.put(BitrateSettings.KEY_MODE, BitrateSettings.KEY_MODE_VBRM);
        params.put(BitrateSettings.KEY_NOMINAL_BITRATE, "192");
        String managed = encodeInFolder(new BitrateSettings(), params, Files.createTempDirectory("ogg").toFile());
        assertEquals(192000, AudioDecoder.fromPath(managed).probePath(0, managed).bitrate);
        assertTone(readBack(managed, RATE, FRAMES, 128), RATE);
    }

    /** A 5.1 WAV whose channels carry the tone at 1 to 6 times a level reads back from Vorbis with each level in its channel. */
    @Test
    public void vorbisKeepsSixChannelsInPlace() throws Exception {
        AudioSession session = new AudioSession(0, 16, 0, 0L, File.createTempFile("session", ".bin").getPath());
        new TranscodeTask(0).decode(Uri.fromFile(AppStart.wav(File.createTempFile("six", ".wav"), RATE, 6, FRAMES, (f, c) -> tone(f) * (c + 1) / 6)), 0, session, null);
        String out = File.createTempFile("out", ".ogg").getPath();
        EncodingTask task = new EncodingTask();
        task.encode(null, out, session, AudioEncoder.createEncoderByName(new BitrateSettings().getEncoderInfo().getName()), new HashMap<>());
        assertEquals(String.valueOf(task.getError()), ProcessState.DONE, task.getState());
        AudioDecoder decoder = AudioDecoder.fromPath(out);
        assertEquals(6, decoder.probePath(0, out).getChannelCount());
        decoder.openPath(0, 0, out);
        double[] energy = new double[6];
        for (AudioBuffer b; (b = decoder.readBuffer()) != null; )
            for (int c = 0; c < 6; c++) for (int i = 0; i < b.getSampleCount(); i++) energy[c] += Math.pow(b.getSample(c, i), 2);
        decoder.close();
        // libvorbis low-passes its LFE channel (WAV's fourth), so the tone is kept in the other five
        for (int c = 0; c < 6; c++) if (c != 3) assertEquals(c + 1, Math.sqrt(energy[c] / energy[0]), 0.1);
    }

    /**
     * The MP3 panel's CBR 128 kbit/s at 44.1 kHz by path and its VBR at 32 kHz into a picked folder;
     * the LAME tag frame names the mode: "Info" for a constant bitrate, "Xing" for a variable one.
     */
    @Test
    public void mp3ConstantAndVariableBitrate() throws Exception {
        AudioEncoder panel = AudioEncoder.createEncoderByName(new Mp3EncoderPanel().getEncoderInfo().getName(),
                WorkspaceManager.getInstance());
        // Positions in the panel's tables: 128 kbit/s, 44.1 kHz; then 32 kHz.
        ((MyRadioButton) panel.getParamsView().findViewById(R.id.cbrRadio)).setChecked(true);
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.mp3_bitrate_seek)).setValue(11);
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.sampleRateSeek)).setValue(7);
        String cbr = encode(new Mp3EncoderPanel(), panel.getCurrentViewParams(), ".mp3");
        assertEquals(128000, AudioDecoder.fromPath(cbr).probePath(0, cbr).bitrate);
        // The probed length counts the encoder delay and padding that the LAME tag lets the decoder drop.
        assertTone(readBack(cbr, RATE, FRAMES, 2048), RATE);
        assertEquals("Info", lameTag(cbr));
        long size = new File(cbr).length(); // again over the file, grown longer first: no old bytes are left after the new ones
        Files.write(new File(cbr).toPath(), new byte[(int) size * 2]);
        encode(new Mp3EncoderPanel(), panel.getCurrentViewParams(), null, cbr);
        assertEquals(size, new File(cbr).length());

        ((MyRadioButton) panel.getParamsView().findViewById(R.id.vbrRadio)).setChecked(true);
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.sampleRateSeek)).setValue(6);
        String vbr = encodeInFolder(new Mp3EncoderPanel(), panel.getCurrentViewParams(), Files.createTempDirectory("mp3").toFile());
        assertTone(readBack(vbr, 32000, 32000, 2048), 32000);
        assertEquals("Xing", lameTag(vbr));
    }

    /** A WAV written onto a full disk ends the encoding in error, not done. */
    @Test
    public void aWavOntoAFullDiskEndsInError() throws Exception {
        AudioSession session = toneSession();
        EncodingTask task = new EncodingTask();
        task.encode(null, "/dev/full", session, AudioEncoder.createEncoderByName(new BitDepthSettings().getEncoderInfo().getName()), new HashMap());
        assertEquals(ProcessState.ERROR, task.getState());
    }

    /** The tag of the MP3 file's first frame. */
    static String lameTag(String mp3) throws Exception {
        String head = new String(Files.readAllBytes(new File(mp3).toPath()), 0, 64, "ISO-8859-1");
        return head.contains("Xing") ? "Xing" : head.contains("Info") ? "Info" : head;
    }

    /** WavPack lossless by path keeps every sample; hybrid into a picked folder writes its correction file beside it. */
    @Test
    public void wavPackLosslessAndHybrid() throws Exception {
        AudioEncoder panel = AudioEncoder.createEncoderByName(new GaldaLioEncoder().getEncoderInfo().getName(),
                WorkspaceManager.getInstance());
        short[] left = readBack(encode(new GaldaLioEncoder(), panel.getCurrentViewParams(), ".wv"), RATE, FRAMES, 0);
        for (int f = 0; f < FRAMES; f += 97) assertEquals(tone(f), left[f]);

        Map<String, String> hybrid = new HashMap<>();
        hybrid.put("mode", "hybrid");
        hybrid.put("bitrate", "256");
        panel.applyPresetToView(hybrid);
        File folder = Files.createTempDirectory("wv").toFile();
        String wv = encodeInFolder(new GaldaLioEncoder(), panel.getCurrentViewParams(), folder);
        assertEquals(256000, AudioDecoder.fromPath(wv).probePath(0, wv).bitrate, 32000);
        assertTone(readBack(wv, RATE, FRAMES, 0), RATE);
        assertEquals(Arrays.asList("tone.wv", "tone.wvc"), Arrays.asList(folder.list()));
    }

    /**
     * From the start: an MP3 and a FLAC the app made are added with their rate, channels and length;
     * the MP3 plays from its first sample (the encoder's delay dropped) and both convert to WAV (the
     * export screen's first settings keep the source's rate) with the tone's length.
     */
    @Test
    public void compressedFilesAreAddedPlayedAndConverted() throws Exception {
        File dir = Files.createTempDirectory("list").toFile(), out = Files.createTempDirectory("out").toFile();
        AudioEncoder panel = AudioEncoder.createEncoderByName(new Mp3EncoderPanel().getEncoderInfo().getName(),
                WorkspaceManager.getInstance());
        ((SeekBarHorizontal) panel.getParamsView().findViewById(R.id.sampleRateSeek)).setValue(7); // 44.1 kHz
        File mp3 = new File(dir, "a.mp3"), flac = new File(dir, "b.flac");
        new File(encodeInFolder(new Mp3EncoderPanel(), panel.getCurrentViewParams(), dir)).renameTo(mp3);
        new File(encodeInFolder(new FlacEncoder(), null, dir)).renameTo(flac);
        AppStart.addFiles(activity, mp3, flac);
        ConverterWorkspace ws = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(ws);
        for (int i = 0; i < 2; i++) {
            TrackInfo info = ConverterMode.TaskManager.getTasks(service).get(i).trackInfo;
            assertEquals(RATE, info.sampleRate);
            assertEquals(FRAMES, info.durationFrames, 2048); // an MP3's probed length counts its delay and padding
            String props = ((TextView) ConverterWorkspace.getPlaylist(ws).getItem(i).getRootView().findViewById(R.id.playlist_item_props)).getText().toString();
            assertEquals(i == 0 ? " / Stereo" : "FLAC / Stereo", props); // the MP3 label is a hidden string
        }

        PlayAndTrimTest.written.clear();
        HostAudioTrack.written = PlayAndTrimTest.written;
        AppStart.touch(activity.findViewById(R.id.playlist_item_play_button), 5);
        AppStart.waitFor(() -> PlayAndTrimTest.written.size() >= 2 * FRAMES, 15000);
        assertEquals(2 * FRAMES, PlayAndTrimTest.written.size());
        double inPhase = 0;
        for (int f = 0; f < FRAMES; f++) inPhase += PlayAndTrimTest.written.get(2 * f) * (double) tone(f);
        assertTrue(inPhase > 0.9 * FRAMES * 8000 * 8000 / 2);

        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3")); // the toolbar's start button (a hidden label)
        DropDownList encoders = (DropDownList) ((MultifileExportWorkspace) WorkspaceManager.getCurrentScreen()).getContentView().findViewById(R.id.encodersList);
        for (int i = 0; i < AudioEncoder.getAvailableEncodersInfo().length; i++) {
            if (AudioEncoder.getAvailableEncodersInfo()[i].getName().equals(new BitDepthSettings().getEncoderInfo().getName())) encoders.selectItem(i);
        }
        assertTrue(AppStart.tap(activity, "btnDestination") && AppStart.pick(activity, out.getPath()) && AppStart.tap(activity, "btnStart"));
        AppStart.waitFor(() -> ConverterMode.TaskManager.getState(service) == ProcessState.DONE, 60000);
        for (String wav : new String[]{"a.wav", "b.wav"}) assertTone(readBack(new File(out, wav).getPath(), RATE, FRAMES, 0), RATE);
    }

    /**
     * An AMR recording (3 s of 440 Hz, made with Debian's libopencore-amrnb) is read through the phone's codecs
     * (MediaCodecDecoder): added with its channels and length, and converted to WAV (44.1 kHz, the WAV panel's first
     * rate) with the tone's length, less the codec's last frame, which the app never drains.
     */
    @Test
    public void amrIsAddedAndConvertedThroughThePhonesCodecs() throws Exception {
        File out = Files.createTempDirectory("out").toFile();
        AppStart.addFiles(activity, new File(CodecsTest.class.getResource("/tone.amr").toURI()));
        ConverterWorkspace ws = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        ConverterMode.TaskManager service = ConverterWorkspace.getTaskManager(ws);
        TrackInfo info = ConverterMode.TaskManager.getTasks(service).get(0).trackInfo;
        assertEquals(8000, info.sampleRate);
        assertEquals(24000, info.durationFrames);
        assertEquals(" / Mono", ((TextView) activity.findViewById(R.id.playlist_item_props)).getText().toString()); // the AMR label is empty
        assertEquals("Length: 00:00:03", ((TextView) activity.findViewById(R.id.play_panel_length)).getText().toString());

        assertTrue(AppStart.tap(activity, "@0/0/1/0/0/0/0/3"));
        DropDownList encoders = (DropDownList) ((MultifileExportWorkspace) WorkspaceManager.getCurrentScreen()).getContentView().findViewById(R.id.encodersList);
        encoders.selectItem(0); // WAV, first in the list
        assertTrue(AppStart.tap(activity, "btnDestination") && AppStart.pick(activity, out.getPath()) && AppStart.tap(activity, "btnStart"));
        AppStart.waitFor(() -> ConverterMode.TaskManager.getState(service) == ProcessState.DONE, 60000);
        short[] wav = readBack(new File(out, "tone.wav").getPath(), 44100, 1, 3 * 44100, 2205);
        assertTone(wav, 44100); // 440 Hz is within assertTone's 3 Hz
        for (short s : wav) assertTrue(Math.abs(s) < 10000); // the tone's level of 8000 throughout: each frame decoded once
    }

    /**
     * MediaCodecDecoder's position is its extractor's: opened at 1.5 s of the AMR tone, a seek between two frames
     * (20 ms, 160 samples) goes to the one before, and each read moves on a frame, until a frame's samples come out.
     */
    @Test
    public void amrPositionFollowsSeeksAndReads() throws Exception {
        String amr = new File(CodecsTest.class.getResource("/tone.amr").toURI()).getPath();
        AudioDecoder decoder = AudioDecoder.fromPath(amr);
        assertEquals(12000, decoder.openPath(0, 12000, amr));
        assertEquals(16000, decoder.seek(16100));
        AudioBuffer read = null;
        for (int frames = 1; read == null; frames++) {
            read = decoder.readBuffer();
            assertEquals(16000 + 160 * frames, decoder.getPosition());
        }
        assertEquals(160, read.getSampleCount());
        decoder.close();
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

    /**
     * AIFF files of 16, 24 and 8 bits, each with a 3-byte NAME chunk (and its pad byte) before the sound data,
     * are read by the decoder AudioDecoder picks for them: a mono ramp at 44.1 kHz comes back with its rate,
     * channels, length and samples (on the 32-bit scale, all the bits the file holds).
     */
    @Test
    public void aiffWithAnOddChunkIsReadAt16And24And8Bits() throws Exception {
        int frames = 100;
        for (int bits : new int[]{16, 24, 8}) {
            ByteBuffer aiff = ByteBuffer.allocate(66 + bits / 8 * frames);
            aiff.put("FORMsizeAIFFCOMM".getBytes()).putInt(18).putShort((short) 1).putInt(frames).putShort((short) bits)
                    .putShort((short) 0x400E).putLong(0xAC44L << 48) // 44100 as an 80-bit extended
                    .put("NAME".getBytes()).putInt(3).put("abc\0".getBytes())
                    .put("SSND".getBytes()).putInt(8 + bits / 8 * frames).putInt(0).putInt(0);
            for (int f = 0; f < frames; f++) aiff.put(ByteBuffer.allocate(4).putInt((f - 50) * 40000000).array(), 0, bits / 8);
            aiff.putInt(4, aiff.capacity() - 8);
            File file = File.createTempFile("ramp", ".aif");
            file.deleteOnExit();
            Files.write(file.toPath(), aiff.array());
            AudioDecoder decoder = AudioDecoder.fromPath(file.getPath());
            TrackInfo info = decoder.probePath(0, file.getPath());
            assertEquals(RATE, info.sampleRate);
            assertEquals(1, info.getChannelCount());
            assertEquals(frames, info.durationFrames);
            assertEquals(bits + "-bit open", 0, decoder.openPath(0, 0, file.getPath()));
            int[] read = decoder.readBuffer().getInterleavedInts();
            decoder.close();
            assertEquals(frames, read.length);
            for (int f = 0; f < frames; f += 33) assertEquals(bits + "-bit sample " + f, (f - 50) * 40000000 & -1 << 32 - bits, read[f]);
        }
    }
}
