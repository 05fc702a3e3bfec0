package audio.reverb;

public final class OnePoleFilter {
    public double inputGain;    // b0
    public double feedbackGain; // gain applied to the previous input
    public double pole;         // feedback coefficient: -exp(-2*pi*fc/fs)
    public double lastInput;
    public double lastOutput;
}
