/*
 * Tests five sound effects and the resampler through their panels in a Robolectric app. Each test
 * builds a panel on the host, sets or touches its sliders, then runs the effect the way run does:
 * a fresh instance of the panel's class gets the panel's parameter map and applies it to a
 * synthetic buffer in place. Results are judged by three measures on channel 0: the mean absolute
 * level from energy, the tone frequency from zero crossings, and the buffer's frame count. Every
 * input buffer comes from burst, a 16-bit sine of amplitude 10000 over a chosen frame range.
 */
package ru.syleno.audio.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio2.AudioBuffer;
import audio.AudioResampler;
import audio.effects.PitchShifterModule;
import audio.effects.ProgressEffectPanel;
import audio.reverb2.EqualizerPanel;
import audio.reverb2.ReverbModule;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

/** Reverb, echo, pitch shift, tempo and resampling, each set through its own panel. */
@RunWith(RobolectricTestRunner.class)
public class ReverbEchoPitchTempoTest {
    /**
     * Sample rate of every built buffer, so RATE frames is one second and the frame counts below
     * are fractions of it.
     */
    private static final int RATE = 44100;
    /**
     * Controller of the opened app, set before each test; every panel is built on it.
     */
    private WorkspaceManager host;

    @Before
    public void openApp() {
        host = AppStart.open(new Intent(Intent.ACTION_MAIN)).get().getController();
    }

    /** A sine of hz over frames [from, to), silence elsewhere, on every channel. */
    private static AudioBuffer burst(int channels, int frames, double hz, int from, int to) {
        // 16 is the bits per sample; only frames in [from, to) are written below.
        AudioBuffer b = new AudioBuffer(channels, 16, frames, RATE);
        for (int f = from; f < to; f++) {
            // The phase comes from the absolute frame f, not f - from. An amplitude of 10000 stays
            // inside the 16-bit range and gives a mean absolute level near 6366 (10000 · 2/π) for
            // energy.
            for (int c = 0; c < channels; c++) b.setSample(c, f, (int) (10000 * Math.sin(2 * Math.PI * hz * f / RATE)));
        }
        return b;
    }

    /** Frequency of channel 0 over [from, to) by its upward zero crossings. */
    private static double frequency(AudioBuffer b, int rate, int from, int to) {
        int n = 0;
        // A sample below 0 followed by one at or above 0 counts as one crossing, one per period of
        // a sine; starting at from + 1 keeps f - 1 inside the range.
        for (int f = from + 1; f < to; f++) if (b.getSample(0, f - 1) < 0 && b.getSample(0, f) >= 0) n++;
        // Crossings per frame times the rate give Hz. For example, 441 Hz over frames 4410 to
        // 39690 (35280 frames, 0.8 s) gives about 353 crossings, and 353 · 44100 / 35280 ≈ 441.
        return n * (double) rate / (to - from);
    }

    /**
     * Mean absolute sample of channel 0 over [from, to); an empty range gives 0 / 0, which is NaN.
     */
    private static double energy(AudioBuffer b, int from, int to) {
        double e = 0;
        for (int f = from; f < to; f++) e += Math.abs(b.getSample(0, f));
        return e / (to - from);
    }

    /** Runs the effect as ParallelEffectRunner does: a fresh worker given the panel's parameters. */
    private static AudioBuffer run(EffectWorker panel, AudioBuffer b) throws Exception {
        // newInstance needs a public no-argument constructor, and the worker gets nothing from the
        // panel but its parameter map.
        EffectWorker worker = panel.getClass().newInstance();
        // The buffer is changed in place, so callers keep a separate burst as a reference; the
        // tempo tests read the new length from this same object.
        worker.apply(panel.getDefaultParams2(), null, b);
        return b;
    }

    private static SeekBarHorizontal slider(EffectWorker panel, int id) {
        return (SeekBarHorizontal) panel.getView().findViewById(id);
    }

    @Test
    public void reverbAddsATailThatTheRoomSizeLengthens() throws Exception {
        ReverbModule reverb = new ReverbModule(host);
        // Each run reads the parameters at that moment, so one panel can be set again and rerun.
        slider(reverb, R.id.reverb_room_size_bar).setValue(0);
        AudioBuffer small = run(reverb, burst(2, RATE, 440, 0, 2000));
        slider(reverb, R.id.reverb_room_size_bar).setValue(100);
        AudioBuffer large = run(reverb, burst(2, RATE, 440, 0, 2000));

        // The burst ends at frame 2000, so any level from frame 3000 to 6000 is tail the reverb
        // added.
        assertTrue(energy(small, 3000, 6000) > 100);
        // Around 0.45 to 0.68 s, the largest room must still carry over ten times the smallest
        // room's level.
        assertTrue(energy(large, 20000, 30000) > 10 * energy(small, 20000, 30000));
        slider(reverb, R.id.reverb_low_cut_bar).setValue(190); // between 960 Hz at 189 and 1152 Hz at 191
        assertTrue(reverb.getDefaultParams2().containsValue("1024"));
        // The low cut goes back to 0 so the next check can pass only through the high cut's own
        // value.
        slider(reverb, R.id.reverb_low_cut_bar).setValue(0);
        slider(reverb, R.id.reverb_high_cut_bar).setValue(190);
        assertTrue(reverb.getDefaultParams2().containsValue("1024"));
    }

    @Test
    public void reverbGraphFillsTheDecayOfASmallRoomAtTheHighestCutoff() {
        ReverbModule reverb = new ReverbModule(host);
        slider(reverb, R.id.reverb_width_bar).setValue(200);
        slider(reverb, R.id.reverb_room_size_bar).setValue(4);
        View graph = reverb.getView().findViewById(R.id.reverb_visualizer);
        // The graph has no parent layout here, so it is measured and laid out by hand at 600 by
        // 200; without this its size stays 0.
        graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 600, 200);
        // One-element array, because the anonymous Canvas can change a final local only through
        // its contents.
        float[] tallest = {0};
        graph.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // Screen y grows downward, so a line drawn up from the bottom has y0 > y1, and y0
                // - y1 is its height. Lines drawn downward give a negative value and never raise
                // the maximum.
                if (x0 == x1) tallest[0] = Math.max(tallest[0], y0 - y1); // the decay area's columns rise from the bottom
            }
        });
        assertTrue("decay columns have height: " + tallest[0], tallest[0] > 0);
    }

    @Test
    public void echoRepeatsTheBurstAfterTheDelay() throws Exception {
        EqualizerPanel echo = new EqualizerPanel(host);
        slider(echo, R.id.reverb_eq_low_level_bar).setValue(300);
        slider(echo, R.id.reverb_eq_low_ratio_bar).setValue(50);
        // 300 ms at 44100 Hz: 44100 · 300 / 1000 = 13230 frames.
        int delay = RATE * 300 / 1000;
        // The burst sits once at the start and once 1000 frames before the one-second mark of a
        // two-second buffer, so each echo lands inside it.
        for (int at : new int[] {0, RATE - 1000}) {
            AudioBuffer b = run(echo, burst(2, 2 * RATE, 440, at, at + 2000));
            // From 1000 frames after the burst up to the echo, the level must be exactly 0.
            assertEquals(0, energy(b, at + 3000, at + delay), 0);
            // The echo's mean level must pass 2000, about a third of the burst's 6366.
            assertTrue(energy(b, at + delay, at + delay + 2000) > 2000);
            // Silence after the echo shows a single repeat, not a chain.
            assertEquals(0, energy(b, at + delay + 3000, 2 * RATE), 0);
        }
        // lengths whose remainder is under the delay: nothing is read past the buffer's ends, so a burst within
        // the delay of an end is kept as it was, for an echo (300 ms) and a pre-echo (-300 ms)
        for (int level : new int[] {300, -300}) {
            slider(echo, R.id.reverb_eq_low_level_bar).setValue(level);
            // The burst sits at the end the delay would read past: the start for an echo, and for
            // a pre-echo the last 2000 frames, ending at frame 45100, the buffer's length.
            int at = level > 0 ? 0 : RATE - 1000;
            AudioBuffer b = run(echo, burst(2, RATE + 1000, 440, at, at + 2000));
            // The reference is a fresh burst, because run changed b in place; a delta of 0 demands
            // an exact match.
            assertEquals(energy(burst(2, RATE + 1000, 440, at, at + 2000), at, at + 2000), energy(b, at, at + 2000), 0);
        }
    }

    @Test
    public void pitchShiftByTwelveSemitonesDoublesTheFrequency() throws Exception {
        PitchShifterModule pitch = new PitchShifterModule(host);
        View view = pitch.getView();
        // The view must be measured and laid out so the slider has a real width to touch; the
        // height is capped at 400, and the measured height is used.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1000, view.getMeasuredHeight());
        SeekBarHorizontal semitones = slider(pitch, R.id.pitch_semitones_bar);
        // Touching at the slider's full width moves it to its right end, which the checks below
        // expect to double the tone.
        AppStart.touch(semitones, semitones.getWidth());

        AudioBuffer b = run(pitch, burst(1, RATE, 441, 0, RATE));
        // The pitch shift keeps the length: one second in, one second out.
        assertEquals(RATE, b.getSampleCount());
        // Measured from 0.1 s to 0.9 s to skip the edges; 2 · 441 = 882, within 25 Hz.
        assertEquals(882, frequency(b, RATE, 4410, 39690), 25);

        // every channel alike up to the buffer end: 2 s are exactly 30 segments of RATE / 15, so the last one's
        // second half runs past the end
        b = run(pitch, burst(2, 2 * RATE, 441, 0, 2 * RATE));
        // RATE / 15 = 2940 frames, so this compares both channels sample by sample over the whole
        // last segment.
        for (int f = 2 * RATE - 2940; f < 2 * RATE; f++) assertEquals("sample " + f, b.getSample(0, f), b.getSample(1, f));

        // the ratio slider moved after the semitones is the one used
        SeekBarHorizontal ratio = slider(pitch, R.id.pitch_ratio_bar);
        // Two thirds along the ratio slider; the check expects a ratio of 1.5, since 441 · 1.5 =
        // 661.5.
        AppStart.touch(ratio, ratio.getWidth() * 2 / 3f);
        b = run(pitch, burst(1, RATE, 441, 0, RATE));
        assertEquals(661.5, frequency(b, RATE, 4410, 39690), 25);

        // one worker run with the semitones, then given the ratio alone: the ratio is used
        EffectWorker worker = new PitchShifterModule();
        HashMap<String, String> twelve = new HashMap<>();
        twelve.put(PitchShifterModule.semitonesKey, "12");
        worker.apply(twelve, null, burst(1, RATE, 441, 0, RATE));
        // The panel's map now holds the ratio set above; b is assigned inside the call so it can
        // be measured afterwards.
        worker.apply(pitch.getDefaultParams2(), null, b = burst(1, RATE, 441, 0, RATE));
        assertEquals(661.5, frequency(b, RATE, 4410, 39690), 25);
    }

    @Test
    public void tempoTwoHundredPercentHalvesTheLengthAndKeepsThePitch() throws Exception {
        ProgressEffectPanel tempo = new ProgressEffectPanel(host);
        slider(tempo, R.id.seek).setValue(200);
        AudioBuffer b = run(tempo, burst(1, RATE, 441, 0, RATE));
        // Twice the tempo halves 44100 frames to 22050, with one frame either way allowed for
        // rounding.
        assertEquals(RATE / 2, b.getSampleCount(), 1);
        // 2205 to 19845 is 0.05 s to 0.45 s of the half-second result, which skips its edges; the
        // pitch stays 441 Hz within 25.
        assertEquals(441, frequency(b, RATE, 2205, 19845), 25);
    }

    @Test
    public void tempoOneHundredPercentLeavesTheToneAsItWas() throws Exception {
        ProgressEffectPanel tempo = new ProgressEffectPanel(host);
        slider(tempo, R.id.seek).setValue(100);
        // Untouched copy of the input, since run overwrites the buffer it is given.
        AudioBuffer in = burst(1, RATE, 440, 0, RATE);
        AudioBuffer b = run(tempo, burst(1, RATE, 440, 0, RATE));
        // Only the first half is compared, each sample within 300 of the input, which is 3% of the
        // amplitude.
        for (int f = 0; f < RATE / 2; f++) assertEquals("sample " + f, in.getSample(0, f), b.getSample(0, f), 300);
    }

    @Test
    public void resamplingHalvesTheFramesAndKeepsTheTone() {
        // Raw map, with the target rate given as a string.
        HashMap options = new HashMap();
        options.put(AudioResampler.sampleRateKey, "22050");
        // The range 0 to RATE - 1 covers every frame of the one-second stereo input.
        AudioBuffer out = new AudioResampler().resample(options, new TimeRange(0, RATE - 1), burst(2, RATE, 441, 0, RATE));
        assertEquals(22050, out.getSampleRate());
        // Half the rate gives about 22050 frames, within 64.
        assertEquals(22050, out.getSampleCount(), 64);
        // The output's own rate goes to frequency because each frame now lasts 1/22050 s; the tone
        // must still be 441 Hz within 5.
        assertEquals(441, frequency(out, 22050, 0, out.getSampleCount()), 5);
    }
}
