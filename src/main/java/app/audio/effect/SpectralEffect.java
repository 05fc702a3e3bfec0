package app.audio.effect;

import app.audio.TimeRange;

import app.audio2.AudioBuffer;

import processing.Converter;
import processing.ProcessState;

import ru.syleno.audio.audioeditor.effects.KissFFT;


/**
 * Runs one SpectrumFilter over overlapping FFT windows of an AudioBuffer and writes the result
 * back in place; stop() is polled once per window.
 */
public final class SpectralEffect implements Converter {

    /**
     * Process status
     */
    private ProcessState state = ProcessState.NOT_STARTED;

    /**
     * Progress
     */
    private int progress = 0;


    /**
     * @see Converter#getState()
     */
    @Override
    public ProcessState getState() {
        return state;
    }

    /**
     * @see Converter#stop()
     */
    @Override
    public void stop() {
        // Only requests a stop. process() notices it before filtering the next window and then
        // reports STOPPED. A call made before process() starts is overwritten by IN_PROCESS.
        state = ProcessState.STOPPING;
    }

    @Override
    public Exception getError() {
        // Always null; this converter reports no error.
        return null;
    }

    /**
     * @see Converter#getProgress()
     */
    @Override
    public int getProgress() {
        return progress;
    }


    /**
     * Converts a level in decibels to an amplitude gain factor.
     */
    public static double decibelsToGain(double dB) {
        // Computes 10^(dB/20): +6 dB gives about 2.0, -6 dB about 0.5, and 0 dB exactly 1.
        return Math.pow(10.0, dB /2.0 / 10.0);
    }

    public static int frequencyToBin(float freq, int fftLength, int sampleRate) {
        float binWidth = sampleRate / 2.0f;
        // Rounds freq * fftLength / (sampleRate / 2). For 1000 Hz, fftLength 1024 and 44100 Hz
        // this is 46.44, so bin 46.
        int bin = Math.round(freq * fftLength / binWidth);
        return bin;
    }

    /**
     * Bin of the frequency on a view of viewBins bins spread over three decades from 20 Hz to
     * 20 kHz on a logarithmic axis, as ParametricEqView draws its curves.
     */
    public static int frequencyToViewBin(float freq, int viewBins) {
        return (int) Math.round(Math.log10(freq / 20.0) / 3.0 * viewBins);
    }

    /**
     * Index of the logarithmic band (bandN bands between 20 Hz and 22050 Hz) holding the frequency.
     */
    public static int frequencyToBand(float frequency, int bandN) {

        final double minFrequency = 20;
        final double maxFrequency = 44100 / 2.0;
        final double root = Math.pow(maxFrequency / minFrequency, 1.0 / ((double) bandN));
        // Logarithm of frequency/20 in base root. With bandN 10, 20 Hz gives 0 and 22050 Hz gives
        // 10.
        final double log = Math.log(frequency / minFrequency) / Math.log(root);

        // The cast truncates toward zero, so 20 Hz lands in band 1 and 22050 Hz in band bandN + 1.
        // With bandN 10, 10 Hz gives 0, and lower frequencies give negative results.
        return (int) (log + 1.0);
    }


    /**
     * Applies the filter to the spectrum of overlapping windows of the buffer, in place.
     */
    public void process(
            SpectrumFilter filter,      // filter applied to each spectrum frame
            final AudioBuffer buffer,   // buffer with audio which should be converted
            int channel,                // channel, which should be converted (negative for all channels)
            TimeRange timeRange,        // time range to proess
            int fftLength,              // window size
            int overlap,                // how many samples overlap between chunks
            int[] progress              // percent progress out
            ) {

        // STATE START
        state = ProcessState.IN_PROCESS;

        if (progress != null) {
            progress[0] = 0;
        }
        this.progress = 0;

        // define time range if it's null
        if (timeRange == null) {
            timeRange = new TimeRange(0, buffer.getSampleCount() - 1);
        } else {
            // copy to prevent changes
            timeRange = timeRange.clone();
        }

        // get length in samples
        int length = (int) timeRange.getLength();

        // get number of chunks per channel
        int chunks = length / (fftLength - overlap) + 2;

        // number of last channel
        int lastchannel = buffer.getChannels() - 1;

        if (channel >= 0) {
            // if specified channel, then it will be the last too, so we will process only one channel
            lastchannel = channel;
        } else {
            // otherwise we should process all channels
            channel = 0;
        }

        // loop chennels
        for (int curchannel = channel; curchannel <= lastchannel; curchannel++) {

            // The first window starts overlap samples before the range start.
            int curpos = (int) timeRange.getStart() - overlap;


            float[] real = new float[fftLength];  // real part of spectrum, will hold windowed sound samples
            float[][] cpx = new float[2][fftLength/2+1];  // 2 columns, N/2+1 rows, in each: real part in 1st row, imaginary part in 2nd
            float[] overlapbuf = new float[overlap];    // last overlap samples from window from previous iteration, will be added to beginning of next window

            for (int chunk = 0; chunk < chunks - 1; chunk++) {

                int windowSize;

                // if it's first chunk,
                if (chunk == 0) {

                    // fill window with whole chunk, and save last overlap samples in overlap buffer for next iteration
                    windowSize = fftLength;
                    for (int i = 0; i < fftLength; i++) {
                        real[i] = buffer.getSample(curchannel, curpos + i);
                    }
                    // Saved before the write-back below overwrites these positions, so the next
                    // window reads input samples, not filtered output.
                    int pos = 0;
                    for (int i = fftLength - overlap; i < fftLength; i ++) {
                        overlapbuf[pos++] = buffer.getSample(curchannel, curpos + i);
                    }

                } else {

                    // if it's not first chunk, then we should add overlap buffer samples to beginning of current window
                    windowSize = fftLength;

                    // create new windowData with all window size
                    real = new float[windowSize];

                    // copy saved overlap samples to the beginning of the new windowData
                    for (int i = 0; i < overlap; i++) {
                        real[i] = overlapbuf[i];
                    }

                    // fill the rest of windowData from the buffer
                    for (int i = overlap; i < windowSize; i++) {
                        real[i] = buffer.getSample(curchannel, curpos + i);
                    }

                    // copy last overlap samples to overlapBuffer (for use with next windowData)
                    int pos = 0;
                    // Refilled before this window is written back, for the same reason as in the
                    // first chunk.
                    for (int i = fftLength - overlap; i < fftLength; i ++) {
                        overlapbuf[pos++] = buffer.getSample(curchannel, curpos + i);
                    }
                }

                // perform the FFT
                KissFFT.makeFFT(windowSize, real, cpx[0], cpx[1]);

                // maginutes of each frequnecy
                double[] mags = new double[(windowSize / 2)];
                // phase of each frequency
                double[] phas = new double[(windowSize / 2)];

                // convert complex to polar coordinates
                mags[0] = Math.sqrt(Math.pow(cpx[0][0], 2.0) + Math.pow(cpx[1][0], 2.0));
                phas[0] = Math.atan2(cpx[1][0], cpx[0][0]);
                // mags and phas hold bins 0 to N/2 - 1; the N/2 bin in cpx is left out.
                for (int i = 1; i < windowSize / 2; i++) {
                    mags[i] = Math.sqrt(Math.pow(cpx[0][i], 2) + Math.pow(cpx[1][i], 2));
                    phas[i] = Math.atan2(cpx[1][i], cpx[0][i]);
                }

                // STATE STOPPING
                if (state == ProcessState.STOPPING) {
                    state = ProcessState.STOPPED;
                    return;
                }

                // execute filter
                filter.filterSpectrum(mags);


                // convert back from polar to rectangular coordinates
                for (int i = 1; i < windowSize / 2; i++) {
                    cpx[0][i] = (float)(mags[i] * Math.cos(phas[i]));
                    cpx[1][i] = (float)(mags[i] * Math.sin(phas[i]));
                }

                KissFFT.makeFFTinv(windowSize, cpx[0], cpx[1], real);


                // Taper the window, scale by overlap factor
                float scale =  (float)overlap / (float)windowSize * 2;

                // Taper kind 6, counted from 1, is case 5. Any value other than 1, 2, 3 or 5 leaves
                // the inverse FFT output untapered. scale is used only by case 5: overlap 512 of
                // 1024 gives 1.0.
                switch(6 - 1) {
                    case 1:
                        // triangular ramp
                        for (int i = 0; i < real.length; i++) {
                            real[i] *= (1.0F - ((float)i - ((float)real.length - 1.0F) / 2.0F) / ((float)real.length / 2.0F));
                        }
                        break;
                    case 2:
                        // Hann
                        for (int i = 0; i < real.length; i++) {
                            real[i] *= (1.0F - (float)Math.cos((2.0F * (float)i * (float)Math.PI) / (float)(real.length - 1))) * 0.5F;
                        }
                        break;
                    case 3:
                        // Blackman, shifted by half a window
                        for (int i = 0; i < real.length; i++) {
                            real[i] *= 0.42F - 0.5F * (float)Math.cos((2.0F * (float)Math.PI * ((float)i + (float)(real.length - 1) / 2.0F)) / (float)(real.length - 1)) + 0.08F * (float)Math.cos((4.0F * (float)Math.PI * ((float)i + (float)(real.length - 1) / 2.0F)) / (float)(real.length - 1));
                        }
                        break;
                    case 5:
                        // cosine tapers at both ends, sized by the overlap factor
                        for (int j = 0; j < real.length; j++) {
                            double width = (real.length - 1) * scale;
                            // With scale 1.0 the left taper covers the first half and the right
                            // taper the second. A smaller overlap narrows both tapers and leaves
                            // the middle at full level.
                            if ((j >= 0) && (j < width / 2) ){
                                // left taper
                                real[j] *= (Math.cos(Math.PI * ((2.0 * j / width) - 1)) + 1.0) * 0.5;
                                continue;
                            }

                            if (j > (real.length - 1) * (1.0 - scale / 2.0) && j <= real.length - 1) {
                                // right taper
                                real[j] *= (Math.cos(Math.PI * (2.0 * j / ((real.length - 1) * scale) - (2.0 / scale) + 1)) + 1.0) * 0.5;
                            }
                        }
                        break;
                    default:
                        break;
                }


                int end = real.length;

                // Write this window's windowData to the track
                for (int i = chunk == 0 ? overlap : 0; i < overlap; i++) {
                    // The first overlap samples are summed with what the previous window wrote
                    // there. Writing stops past the buffer's sample count.
                    if (curpos + i < buffer.getSampleCount()) {
                        // This section overlaps the previous window, so add to it
                        buffer.setSampleLong(curchannel, curpos + i, (int) (double) (buffer.getSample(curchannel, curpos + i) + real[i]));
                    } else {
                        break;
                    }
                }
                // The remaining samples overwrite the buffer; the int cast truncates toward zero.
                for (int i = overlap; i < end; i++) {
                    if (curpos + i < buffer.getSampleCount()) {
                        // Not overlapped by the previous window, so just write
                        buffer.setSampleLong(curchannel, curpos + i, (int)((double) real[i]));
                    } else {
                        break;
                    }
                }

                // Advance to next window
                curpos += (fftLength - overlap);


                // set progress percent
                int chunkProgress = (chunk * 100 / (chunks - 1)) / buffer.getChannels();
                // For example, 2 channels, curchannel 1 and chunk 10 of 20 give 50 + 25 = 75
                // percent.
                int channelProgress = (curchannel * 100 / buffer.getChannels());
                this.progress = channelProgress + chunkProgress;
                if (progress != null) {
                    progress[0] = channelProgress + chunkProgress;
                }
            }

            // Called once per channel, after all of its windows.
            filter.frameDone();

        }

        // complete
        this.progress = 100;
        // Reached only when no stop was seen; progress ends at 100.
        state = ProcessState.DONE;
        if (progress != null) {
            progress[0] = 100;
        }

    }
}
