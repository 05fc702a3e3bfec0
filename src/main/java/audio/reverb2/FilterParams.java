/*
 * Public-field holder grouping input samples, per-band gains, band output buffers and a
 * ReverbEngine.
 */
package audio.reverb2;

import audio.reverb.OutputBuffer;
import audio.reverb.ReverbEngine;

final class FilterParams {
    public float[] input;
    public float[] gains;
    public OutputBuffer[] bands;
    public ReverbEngine filter;
}
