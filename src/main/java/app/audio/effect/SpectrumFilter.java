package app.audio.effect;

/**
 * SpectralEffect calls filterSpectrum once per window and frameDone once per channel.
 */
public interface SpectrumFilter {

    /**
     * Filter single spectrum frame
     * @param spectrum magnitudes of the frame's frequency bins, changed in place
     */
    void filterSpectrum(double[] spectrum);

    /**
     * Called after a whole channel has been processed
     */
    void frameDone();

}
