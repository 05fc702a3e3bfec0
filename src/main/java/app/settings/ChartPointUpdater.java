/*
 * Spectrum filter that applies up to two band gains to each spectrum it is given, each gain only
 * while its key is present in the owner's parameters.
 */
package app.settings;

import app.audio.effect.SpectrumFilter;

final class ChartPointUpdater implements SpectrumFilter {
    final EqualizerEffect owner;
    final int[] indices;
    final float[] values;

    /**
     * The arrays are kept by reference, so later writes by the caller show up in the next
     * filterSpectrum call.
     */
    ChartPointUpdater(EqualizerEffect equalizerEffect, int[] bandIndices, float[] bandValues) {
        this.owner = equalizerEffect;
        this.indices = bandIndices;
        this.values = bandValues;
    }

    @Override // app.audio.effect.SpectrumFilter
    public final void filterSpectrum(double[] spectrum) {
        EqualizerEffect equalizerEffect = this.owner;
        boolean containsKey = EqualizerEffect.getParameters(equalizerEffect).containsKey(EqualizerEffect.KEY_FIRST_INT);
        float[] bandValues = this.values;
        int[] bandIndices = this.indices;
        // Band 1 reads element 0 and band 2 reads element 1, so both arrays need two elements
        // whenever the second key can be present.
        if (containsKey) {
            EqualizerEffect.applyBandGain(this.owner, spectrum, 1, bandIndices[0], bandValues[0]);
        }
        if (EqualizerEffect.getParameters(equalizerEffect).containsKey(EqualizerEffect.KEY_SECOND_INT)) {
            EqualizerEffect.applyBandGain(this.owner, spectrum, 2, bandIndices[1], bandValues[1]);
        }
    }

    /**
     * There is nothing to finish at the end of a frame.
     */
    @Override // app.audio.effect.SpectrumFilter
    public final void frameDone() {
    }
}
