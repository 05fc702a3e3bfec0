/*
 * Static reverb routines over a ReverbEngine, and configure must run first. It turns the user
 * settings into damping, feedback and output gain, allocates the pre-delay input buffer, and sizes
 * each channel's comb and allpass delay lines from tuning tables scaled by room size and sample
 * rate. render then runs bufferSize samples from mixBuffer through eight parallel combs, four
 * series allpasses and a high-pass then low-pass filter into each channel's output buffer.
 * Delay-line positions and filter states live in the engine and carry over between render calls.
 */
package audio.reverb;

import app.audio.effect.SpectralEffect;

public abstract class ReverbProcessor {

    /**
     * Comb delay lengths in samples at 44100 Hz, before room scaling; channel 1 offsets them by
     * the stereo spread.
     */
    private static int[] COMB_TUNINGS = {1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617};

    /**
     * Allpass delay lengths in samples at 44100 Hz; room size does not scale these.
     */
    private static int[] ALLPASS_TUNINGS = {225, 341, 441, 556};

    /**
     * Configures the reverb engine for the given sample rate and settings and
     * allocates its buffers. The output buffers are also stored in
     * outputBuffersOut.
     */
    public static void configure(ReverbEngine engine,
            double originalSampleRate,
            double gain, double roomSize, double damping, double feedback,
            double predelay, double width, double lpf, double hpf,
            OutputBuffer[] outputBuffersOut) {

        // pre-delay (milliseconds) converted to samples
        int predelaySamples = Math.round((float) (predelay / 1000.0 * originalSampleRate + 0.5));

        // scale applied to the comb delay lengths
        double roomScale = roomSize / 100.0 * 0.9 + 0.1;

        // stereo spread as a fraction
        double source = width / 100.0;

        // About 2.80, since ln 0.7 is about -0.357.
        double curve = -1.0 / Math.log(0.7);
        // About -10.03: ln 0.02 is about -3.91, times curve gives about -10.97, and plus 1 gives
        // -9.97.
        double reference = 100.0 / (Math.log(0.020000000000000018) * curve + 1.0);

        // Maps damping 0 to 0.3 and 100 to 0.98, because the exponent works out to ln 0.7 at 0 and
        // ln 0.02 at 100. render uses this value as the gain on the filtered sample fed back into
        // each comb.
        engine.damping = (float) (1.0 - Math.exp((damping - reference) / (curve * reference)));
        // Maps 0..100 to 0.2..0.5; render uses it as the coefficient of each comb's one-pole
        // filter.
        engine.feedback = (float) (feedback / 100.0 * 0.3 + 0.2);
        // The linear gain from SpectralEffect.decibelsToGain, scaled down by 0.015.
        engine.outputGain = (float) (SpectralEffect.decibelsToGain(gain) * 0.015);

        // Holds predelaySamples samples, and render reads bufferSize samples from its start, so
        // bufferSize must not exceed it. 20 ms at 44100 Hz gives round(882 + 0.5) = 883.
        engine.mixBuffer = new float[predelaySamples];

        // Width 0 configures only channel 0, and any width above 0 up to 100 configures both.
        // Width must stay within 0 to 100, since the engine has two channels.
        for (int i = 0; i <= Math.ceil(source); i++) {
            ReverbChannel channel = engine.channels[i];
            // 0 for channel 0 and the width fraction for channel 1. Its sign flips after every
            // delay line, so channel 1's lines are alternately lengthened and shortened by 12
            // times the fraction.
            double latencyOffset = i * source;
            // tunings are given for 44100 Hz
            double sampleRateScale = 2.2675736961451248e-05 * originalSampleRate;

            // comb filter
            for (int j = 0; j < 8; j++) {
                DelayLine comb = channel.combs[j];
                // At 44100 Hz with room size 100, comb 0 gets 1116 samples; room size 0 scales by
                // 0.1, giving (int)(111.6 + 0.5) = 112. With width 100, channel 1's first comb
                // uses 1116 + 12 and its second uses 1188 - 12.
                comb.length = (int) ((12 * latencyOffset + COMB_TUNINGS[j]) * (roomScale * sampleRateScale) + 0.5);
                comb.buffer = new float[comb.length];
                comb.index = 0;
                latencyOffset = -latencyOffset;
            }

            // allpass filter
            for (int j = 0; j < 4; j++) {
                DelayLine allpass = channel.allpasses[j];
                // After eight sign flips the offset is back to its starting sign, so allpass 0
                // gets the positive offset.
                allpass.length = (int) ((12 * latencyOffset + ALLPASS_TUNINGS[j]) * sampleRateScale + 0.5);
                allpass.buffer = new float[allpass.length];
                allpass.index = 0;
                latencyOffset = -latencyOffset;
            }

            // output HPF
            OnePoleFilter hpfFilter = channel.filters[0];
            // With a = exp(-2π hpf / fs), this gives y = (1 + a)/2 times (x minus previous x),
            // plus a times previous y.
            hpfFilter.pole = -Math.exp(hpf * -6.283185307179586 / originalSampleRate);
            hpfFilter.inputGain = (1.0 - hpfFilter.pole) / 2.0;
            hpfFilter.feedbackGain = -hpfFilter.inputGain;

            // output LPF
            OnePoleFilter lpfFilter = channel.filters[1];
            // With a = exp(-2π lpf / fs), this gives y = (1 - a) x plus a times previous y.
            lpfFilter.pole = -Math.exp(-6.283185307179586 * lpf / originalSampleRate);
            lpfFilter.inputGain = lpfFilter.pole + 1.0;
            lpfFilter.feedbackGain = 0.0;

            // output buffer
            OutputBuffer output = engine.outputs[i];
            // Fixed at 16384 samples, and render writes bufferSize samples from position 0, so
            // bufferSize must not exceed this.
            output.samples = new float[16384];
            // outputBuffersOut needs one slot per configured channel, so two whenever width is
            // above 0.
            outputBuffersOut[i] = output;
        }
    }

    /**
     * Processes bufferSize samples for each channel, both reading the same mixBuffer from its
     * start, and writes each channel's output from position 0. configure must have run, and
     * bufferSize must fit both mixBuffer and the output buffers.
     */
    public static void render(ReverbEngine engine, int bufferSize) {
        for (int i = 0; i < 2; i++) {
            OutputBuffer output = engine.outputs[i];
            if (output == null)
                break;

            float[] mixBuffer = engine.mixBuffer;
            ReverbChannel channel = engine.channels[i];
            float damping = engine.damping;
            float feedback = engine.feedback;
            float outputGain = engine.outputGain;

            // Read and write positions restart on every call, while delay indices and filter
            // states continue from the previous call.
            output.writePos = 0;
            int mixPos = 0;

            for (int j = bufferSize; j > 0; j--) {
                // Fetch next input sample
                float newdata = mixBuffer[mixPos++];
                float combsum = 0;

                // Comb filters working in parallel
                int k = 7;
                // Order does not matter here, since the eight outputs are summed.
                do {
                    DelayLine comb = channel.combs[k];
                    float[] combBuffer = comb.buffer;
                    float tmpout;
                    if (combBuffer != null) {
                        // Update damping filter
                        int combIndex = comb.index;
                        tmpout = combBuffer[combIndex];
                        // A one-pole low-pass of the delayed sample, with feedback as its
                        // coefficient; with 0.2 the state becomes 0.2 times the old state plus 0.8
                        // times the new sample. damping then scales this state on its way back
                        // into the buffer.
                        comb.filterState = (comb.filterState - tmpout) * feedback + tmpout;

                        // Update feedback buffer
                        combBuffer[combIndex] = newdata + damping * comb.filterState;

                        // Step buffer index backwards, wrapping around
                        combIndex--;
                        comb.index = combIndex < 0 ? combIndex + comb.length : combIndex;
                    } else {
                        // no buffer, no output
                        tmpout = 0;
                    }
                    combsum += tmpout;
                } while (--k >= 0);

                // Allpass filters in series
                float ap_output;
                k = 3;
                // Stages run from index 3 down to 0, so the 556-sample tuning comes first and the
                // 225-sample one last.
                do {
                    DelayLine allpass = channel.allpasses[k];
                    float[] allpassBuffer = allpass.buffer;
                    if (allpassBuffer != null) {
                        // Update buffer with new input
                        int allpassIndex = allpass.index;
                        float tmpout = allpassBuffer[allpassIndex];

                        // Stores the input plus half the delayed sample and outputs the delayed
                        // sample minus the input, an allpass stage with gain 0.5.
                        allpassBuffer[allpassIndex] = combsum + (0.5F * tmpout);

                        // Step buffer index backwards, wrapping around
                        allpassIndex--;
                        allpass.index = allpassIndex < 0 ? allpassIndex + allpass.length : allpassIndex;

                        ap_output = tmpout - combsum;
                    } else {
                        // no buffer, no output
                        ap_output = 0;
                    }

                    // Each stage's output is the next stage's input, so after the loop combsum
                    // holds the last stage's output.
                    combsum = ap_output;
                } while (--k >= 0);

                // apply HPF, then LPF
                OnePoleFilter[] filters = channel.filters;
                OnePoleFilter filter = filters[0];
                ap_output = (float) (filter.lastInput * filter.feedbackGain + filter.inputGain * combsum
                        - filter.lastOutput * filter.pole);
                filter.lastInput = combsum;
                filter.lastOutput = ap_output;
                filter = filters[1];
                newdata = (float) (filter.lastInput * filter.feedbackGain + filter.inputGain * ap_output
                        - filter.lastOutput * filter.pole);
                filter.lastInput = ap_output;
                ap_output = newdata;
                filter.lastOutput = newdata;

                // Store this sample to the output buffer after applying the output gain
                if (output.samples == null)
                    break;
                // After a full pass writePos equals bufferSize, the number of samples produced.
                output.samples[output.writePos] = outputGain * ap_output;
                output.writePos++;
            } // end one-buffer
        }
    }
}
