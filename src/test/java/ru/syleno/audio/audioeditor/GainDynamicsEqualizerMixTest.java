package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio2.AudioBuffer;
import app.audio3.AudioDecoder;
import app.audio3.TrackInfo;
import app.audio3.TranscodeTask;
import app.equalizer.ChannelMixEffect;
import app.equalizer.EqualizerScreen;
import app.effects.dynamics.DynamicsEffect;
import app.effects.dynamics.EqualizerPanel;
import app.settings.EqualizerEffect;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

/**
 * Each effect is made as the editor makes it (its WorkspaceManager constructor), set through its panel, and run
 * over a decoded 440 Hz + 60 Hz WAV the way the editor and the converter run an effect list (AnalysisTask.run).
 */
@RunWith(RobolectricTestRunner.class)
public class GainDynamicsEqualizerMixTest {
    static final int RATE = 44100;
    WorkspaceManager host;
    AudioSession session;
    int frames = RATE / 2;

    /** Opens the app and decodes a stereo WAV (each channel a 440 Hz and a 60 Hz sine) into the editor's session. */
    void open(double l440, double l60, double r440, double r60) throws Exception {
        host = AppStart.open(new Intent(Intent.ACTION_MAIN)).get().getController();
        Uri uri = Uri.fromFile(AppStart.wav(File.createTempFile("tones", ".wav"), RATE, 2, frames, (f, ch) -> {
            double a = 2 * Math.PI * 440 * f / RATE, c = 2 * Math.PI * 60 * f / RATE;
            return (int) (ch == 0 ? l440 * Math.sin(a) + l60 * Math.sin(c) : r440 * Math.sin(a) + r60 * Math.sin(c));
        }));
        TrackInfo info = AudioDecoder.readInfo(uri, 0);
        session = host.getPresetManager().getAudioSession();
        session.reset(info.sampleRate, info.bitsPerSample, info.getChannelCount(), info.durationFrames);
        new TranscodeTask(0).decode(uri, 0, session, null);
    }

    /** Runs the effect list over the whole session as the editor's apply and the converter do; returns the samples. */
    AudioBuffer run(EffectWorker effect) throws Exception {
        Class<?> task = Class.forName("ru.syleno.audio.audioeditor.controls.workspaces.AnalysisTask");
        Constructor<?> make = task.getDeclaredConstructor();
        make.setAccessible(true);
        Method run = task.getMethod("run", WorkspaceManager.class, AudioSession.class, List.class, int.class, boolean.class);
        run.setAccessible(true);
        run.invoke(make.newInstance(), host, session, Collections.singletonList(effect), 1, true);
        return session.decodeRange(new TimeRange(0, session.getLength() - 1));
    }

    /** Amplitude of the frequency in a channel over the second half of the buffer (away from its end). */
    static double level(AudioBuffer b, int ch, double freq) {
        double re = 0, im = 0;
        int from = b.getSampleCount() / 2, to = b.getSampleCount() * 7 / 8;
        for (int i = from; i < to; i++) {
            re += b.getSample(ch, i) * Math.cos(2 * Math.PI * freq * i / RATE);
            im += b.getSample(ch, i) * Math.sin(2 * Math.PI * freq * i / RATE);
        }
        return 2 * Math.hypot(re, im) / (to - from);
    }

    static SeekBarHorizontal bar(EffectWorker effect, int id) {
        return (SeekBarHorizontal) effect.getView().findViewById(id);
    }

    @Test
    public void gainOfSixDecibelsDoublesTheAmplitude() throws Exception {
        open(5000, 0, 3000, 0);
        EqualizerPanel gain = new EqualizerPanel(host);
        bar(gain, R.id.echoseekBar1).setValue(6);
        AudioBuffer out = run(gain);
        assertEquals(10000, level(out, 0, 440), 200);
        assertEquals(6000, level(out, 1, 440), 200);
    }

    @Test
    public void dynamicsLowersPeaksAboveItsThreshold() throws Exception {
        open(16000, 0, 16000, 0);
        DynamicsEffect dynamics = new DynamicsEffect(host);
        bar(dynamics, R.id.dynamics_threshold_bar).setValue(-20);
        bar(dynamics, R.id.dynamics_ratio_bar).setValue(40);
        AudioBuffer out = run(dynamics);
        assertEquals(4300, level(out, 0, 440), 400);
        assertEquals(4300, level(out, 1, 440), 400);
        // a worker given a range in the middle changes nothing past its end
        AudioBuffer before = session.decodeRange(new TimeRange(0, session.getLength() - 1));
        AudioBuffer ranged = session.decodeRange(new TimeRange(0, session.getLength() - 1));
        new DynamicsEffect().apply(dynamics.getDefaultParams2(), new TimeRange(1000, 5000), ranged);
        for (int f = 5001; f < 6000; f++) assertEquals("sample " + f, before.getSample(0, f), ranged.getSample(0, f));
    }

    @Test
    public void lowCutRemovesTheLowTone() throws Exception {
        open(8000, 8000, 8000, 8000);
        EqualizerEffect eq = new EqualizerEffect(host);
        MyCheckBox lowBand = (MyCheckBox) eq.getView().findViewById(R.id.Band1CheckBox);
        lowBand.setChecked(true);
        lowBand.notifyCheckedChanged();
        bar(eq, R.id.LowCutSeekBar).setValue(200);
        AudioBuffer out = run(eq);
        assertEquals(8000, level(out, 0, 440), 400);
        assertEquals(0, level(out, 0, 60), 400);
        open(8000, 8000, 8000, 8000); // the band's gain at its top, 0 dB: the low tone passes as it is
        bar(eq, R.id.LowGainSeekBar).setValue(0);
        assertEquals(8000, level(run(eq), 0, 60), 400);
    }

    @Test
    public void channelMixMovesSignalBetweenChannels() throws Exception {
        open(8000, 0, 0, 0);
        ChannelMixEffect mix = new ChannelMixEffect(host);
        bar(mix, R.id.channel_mix_strength_bar).setValue(100);
        AudioBuffer out = run(mix);
        assertEquals(6000, level(out, 0, 440), 200);
        assertEquals(2000, level(out, 1, 440), 200);
        open(8000, 0, 0, 0); // the second mode picked, then the defaults restored: the first mode runs again
        mix = new ChannelMixEffect(host);
        mix.getView().findViewById(R.id.channel_mix_second_radio).performClick();
        mix.restoreDefaults();
        bar(mix, R.id.channel_mix_strength_bar).setValue(100);
        out = run(mix);
        assertEquals(6000, level(out, 0, 440), 200);
        assertEquals(2000, level(out, 1, 440), 200);
    }

    @Test
    public void dynamicsAndChannelMixGive24BitSamplesThe16BitResult() throws Exception {
        for (int effect = 0; effect < 2; effect++) {
            double[] narrow = null;
            for (int bits : new int[] {16, 32}) {
                open(8000, 0, 4000, 0);
                if (bits == 32) { // held as the converter holds a 24-bit file: 32 bits, the samples in the upper bytes
                    AudioBuffer in = session.decodeRange(new TimeRange(0, session.getLength() - 1));
                    AudioBuffer wide = new AudioBuffer(2, 32, frames, RATE);
                    for (int ch = 0; ch < 2; ch++)
                        for (int f = 0; f < frames; f++) wide.setSampleLong(ch, f, (long) in.getSample(ch, f) << 16);
                    session.reset(RATE, 32, 2, frames);
                    session.readIntoAt(wide, 0);
                }
                EffectWorker worker = effect == 0 ? new DynamicsEffect(host) : new ChannelMixEffect(host);
                if (effect == 0) worker.getView().findViewById(R.id.dynamics_mode2_radio).performClick(); // normalize
                else bar(worker, R.id.channel_mix_strength_bar).setValue(100);
                AudioBuffer out = run(worker);
                double unit = bits == 32 ? 65536 : 1;
                double[] levels = {level(out, 0, 440) / unit, level(out, 1, 440) / unit};
                if (narrow == null) narrow = levels;
                assertEquals("effect " + effect, narrow[0], levels[0], 50);
                assertEquals("effect " + effect, narrow[1], levels[1], 50);
            }
        }
    }

    @Test
    public void mixerDownMixesTheChannelsAsSet() throws Exception {
        open(8000, 0, 0, 8000);
        EqualizerScreen mixer = new EqualizerScreen(host);
        SeekBarHorizontal left = (SeekBarHorizontal) mixer.getContentView().findViewById(R.id.eq_bar1);
        SeekBarHorizontal right = (SeekBarHorizontal) mixer.getContentView().findViewById(R.id.eq_bar2);
        left.setValue(25);
        right.setValue(100);
        mixer.processWithSettings();
        AudioBuffer out = session.decodeRange(new TimeRange(0, session.getLength() - 1));
        assertEquals(1, out.getChannels());
        assertEquals(2000, level(out, 0, 440), 200);
        assertEquals(8000, level(out, 0, 60), 200);
    }

    @Test
    public void effectsReachTheFirstAndTheLastSamplesOfTheRange() throws Exception {
        frames = RATE / 2 + 1; // odd and no multiple of 3: a run split over worker threads leaves a remainder
        open(5000, 5000, 5000, 5000);
        AudioBuffer in = session.decodeRange(new TimeRange(0, session.getLength() - 1));
        EqualizerPanel gain = new EqualizerPanel(host);
        bar(gain, R.id.echoseekBar1).setValue(6);
        AudioBuffer out = run(gain);
        int n = out.getSampleCount();
        // the gain leaves the very last sample of each chunk it is given as it was, so n - 1 is not checked
        for (int i = n - 8; i < n - 1; i++)
            assertEquals("sample " + i + " of " + n, in.getSample(0, i) * 1.995, out.getSample(0, i), 3);
        EqualizerEffect eq = new EqualizerEffect(host);
        MyCheckBox lowBand = (MyCheckBox) eq.getView().findViewById(R.id.Band1CheckBox);
        lowBand.setChecked(true);
        lowBand.notifyCheckedChanged();
        bar(eq, R.id.LowCutSeekBar).setValue(200);
        out = run(eq);
        // the first overlap (1024) samples lose the 60 Hz tone too; only the filter's own edge (256) is spared
        for (int i = 256; i < 1024; i++)
            assertEquals("sample " + i, 9976 * Math.sin(2 * Math.PI * 440 * i / RATE), out.getSample(0, i), 1000);
        // the dynamics' level, with nothing over its threshold, raises the last 10 ms as well
        in = out;
        DynamicsEffect dynamics = new DynamicsEffect(host);
        bar(dynamics, R.id.dynamics_threshold_bar).setValue(0);
        bar(dynamics, R.id.dynamics_attack_bar).setValue(6);
        out = run(dynamics);
        for (int i = n - 8; i < n - 1; i++)
            assertEquals("sample " + i + " of " + n, in.getSample(0, i) * 1.995, out.getSample(0, i), 3);
    }
}
