package audio.reverb2;

import audio.reverb.OutputBuffer;
import audio.reverb.ReverbEngine;

final class FilterParams {
    public float[] gains;
    public OutputBuffer[] bands;
    public ReverbEngine filter;
}
