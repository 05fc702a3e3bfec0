package audio.reverb;

// Circular delay buffer with damping filter.
public final class DelayLine {
    public int length;
    public float[] buffer;
    public float filterState; // damping filter state in the feedback path
    public int index;

    public DelayLine() {
        index = 0;
    }
}
