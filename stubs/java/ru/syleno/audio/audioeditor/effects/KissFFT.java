package ru.syleno.audio.audioeditor.effects;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Stand-in for the app's native KissFFT binding (real-input FFT and its inverse), which is not
 * in the tree. Written from its callers (SpectralEffect): it hands the work on to the FFT of
 * org.apache.commons:commons-math3. n must be a power of two.
 */
public final class KissFFT {

    private KissFFT() {
    }

    /**
     * Forward FFT of n real samples: bins 0..n/2 go to re and im.
     */
    public static void makeFFT(int n, float[] in, float[] re, float[] im) {
        double[] data = new double[n];
        for (int i = 0; i < n; i++) {
            data[i] = in[i];
        }
        Complex[] out = new FastFourierTransformer(DftNormalization.STANDARD).transform(data, TransformType.FORWARD);
        for (int i = 0; i <= n / 2 && i < re.length; i++) {
            re[i] = (float) out[i].getReal();
            im[i] = (float) out[i].getImaginary();
        }
    }

    /**
     * Inverse of makeFFT: bins 0..n/2 in re and im give n real samples in out (scaled by 1/n, so
     * that makeFFTinv(makeFFT(x)) gives x back).
     */
    public static void makeFFTinv(int n, float[] re, float[] im, float[] out) {
        Complex[] data = new Complex[n];
        for (int i = 0; i <= n / 2; i++) {
            data[i] = new Complex(re[i], im[i]);
        }
        // a real signal has a conjugate-symmetric spectrum
        for (int i = n / 2 + 1; i < n; i++) {
            data[i] = data[n - i].conjugate();
        }
        Complex[] res = new FastFourierTransformer(DftNormalization.STANDARD).transform(data, TransformType.INVERSE);
        for (int i = 0; i < n; i++) {
            out[i] = (float) res[i].getReal();
        }
    }
}
