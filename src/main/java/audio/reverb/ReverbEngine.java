/*
 * Two reverb channels with their output buffers, one input buffer read by both, and the three
 * coefficients that configure sets and render reads.
 */
package audio.reverb;

public final class ReverbEngine {

    public ReverbChannel[] channels;
    public OutputBuffer[] outputs;
    public float[] mixBuffer;

    public float damping;
    public float feedback;
    public float outputGain;

    public ReverbEngine() {
        channels = new ReverbChannel[]{new ReverbChannel(), new ReverbChannel()};
        outputs = new OutputBuffer[]{new OutputBuffer(), new OutputBuffer()};
    }
}
