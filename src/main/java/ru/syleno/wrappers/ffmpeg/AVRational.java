package ru.syleno.wrappers.ffmpeg;

/**
 * A rational number (num/den) as FFmpeg keeps time bases and aspect ratios; getNumber gives the
 * two ints in the order the native setters take them.
 */
public class AVRational {
    private final int num;
    private final int den;

    public AVRational(int num, int den) {
        this.num = num;
        this.den = den;
    }

    /** num/den as a double (av_q2d). */
    public double getDouble() {
        return num / (double) den;
    }

    public int[] getNumber() {
        return new int[]{num, den};
    }
}
