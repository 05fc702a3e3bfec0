package app.equalizer2;

import app.audio.effect.SpectralEffect;
import app.audio.effect.SpectrumFilter;

/**
 * Applies the summed band curves (dB per FFT bin) and the preamp gain to each spectrum frame.
 * kind 0 runs over all channels, 1 over one channel; the filtering is the same.
 */
final class TaskActionHandler implements SpectrumFilter {
    final float[] curve;
    final float gain;
    public final int kind;

    TaskActionHandler(float[] curve, float gain, int kind) {
        this.curve = curve;
        this.gain = gain;
        this.kind = kind;
    }

    @Override
    public final void filterSpectrum(double[] spectrum) {
        for (int i = 0; i < spectrum.length && i < curve.length; i++) {
            spectrum[i] *= gain * SpectralEffect.decibelsToGain(curve[i]);
        }
    }

    @Override
    public final void frameDone() {
    }
}
