package audio.reverb;

// Accumulates processed samples from one channel.
public final class OutputBuffer {
    public float[] samples;
    public int writePos;
}
