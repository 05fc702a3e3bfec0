/*
 * Per-channel reverb state: eight comb delay lines whose outputs are summed, four allpass stages
 * run in series, and a high-pass then low-pass output filter. The delay-line buffers stay null
 * until configure sizes them.
 */
package audio.reverb;

public final class ReverbChannel {

    public DelayLine[] combs;     // 8 filtered-feedback delays
    public DelayLine[] allpasses; // 4 diffusion stages
    public OnePoleFilter[] filters; // [0]: high-pass, [1]: low-pass

    public ReverbChannel() {
        combs = new DelayLine[8];
        for (int i = 0; i < 8; i++) {
            combs[i] = new DelayLine();
        }

        allpasses = new DelayLine[4];
        for (int i = 0; i < 4; i++) {
            allpasses[i] = new DelayLine();
        }

        filters = new OnePoleFilter[]{new OnePoleFilter(), new OnePoleFilter()};
    }
}
