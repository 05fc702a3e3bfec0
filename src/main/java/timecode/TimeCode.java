package timecode;

import app.audio.AudioSession;

/**
 * A time position or length shown as "hh:mm:ss.ff", where ff are hundredths of a second.
 * The value is kept in hundredths; a time code made from a sample count also keeps the sample
 * rate and the exact count, so a track's time base can turn other time codes back into frames.
 */
public final class TimeCode implements Cloneable {
    private long hundredths;
    private int sampleRate;
    private long samples = -1;

    public TimeCode() {
    }

    /** @param hundredths time in hundredths of a second */
    public TimeCode(long hundredths) {
        this.hundredths = Math.max(0L, hundredths);
    }

    /** Parses "h:m:s.f"; missing or empty fields count as 0. */
    public TimeCode(String text) {
        parse(text);
    }

    public TimeCode(TimeCode other) {
        this.hundredths = other.hundredths;
        this.sampleRate = other.sampleRate;
        this.samples = other.samples;
    }

    public static TimeCode fromSamples(int sampleRate, long samples) {
        TimeCode tc = new TimeCode(sampleRate > 0 ? samples * 100L / sampleRate : 0L);
        tc.sampleRate = sampleRate;
        tc.samples = samples;
        return tc;
    }

    public static TimeCode fromFrames(int sampleRate, long frames) {
        return fromSamples(sampleRate, frames);
    }

    public static TimeCode of(int sampleRate, long frames) {
        return fromSamples(sampleRate, frames);
    }

    public static TimeCode format(long samples, AudioSession session) {
        return fromSamples(session.getChannels(), samples);
    }

    public static TimeCode format(int sampleRate, long samples) {
        return fromSamples(sampleRate, samples);
    }

    public static TimeCode formatTime(int sampleRate, long samples) {
        return fromSamples(sampleRate, samples);
    }

    /** Sample count of the time code at the given rate (the exact count when it was made at that rate). */
    public static long toSamples(TimeCode tc, int sampleRate) {
        if (tc.samples >= 0 && tc.sampleRate == sampleRate) {
            return tc.samples;
        }
        return tc.hundredths * sampleRate / 100L;
    }

    /** Frames of the time code at the sample rate of a track's time base. */
    public static long toFrames(TimeCode tc, TimeCode timeBase) {
        return toSamples(tc, timeBase.sampleRate);
    }

    /** Sets the time from "h:m:s.f"; missing or empty fields count as 0. */
    public void parse(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("[:.]", -1);
        long[] values = new long[4];
        // Fields are filled from the right: the last one is hundredths, then seconds, minutes, hours.
        for (int i = 0; i < parts.length && i < 4; i++) {
            String part = parts[parts.length - 1 - i].trim();
            values[3 - i] = part.isEmpty() ? 0L : Long.parseLong(part);
        }
        this.hundredths = ((values[0] * 60L + values[1]) * 60L + values[2]) * 100L + values[3];
        this.samples = -1;
    }

    /** @return the time in hundredths of a second */
    public long getValue() {
        return hundredths;
    }

    /** Moves the time on by the given hundredths of a second. */
    public void add(long delta) {
        this.hundredths = Math.max(0L, hundredths + delta);
        this.samples = -1;
    }

    public long toMilliseconds() {
        return hundredths * 10L;
    }

    public boolean isBefore(TimeCode other) {
        return hundredths < other.hundredths;
    }

    public long getHours() {
        return hundredths / 360000L;
    }

    public long getMinutes() {
        return hundredths / 6000L % 60L;
    }

    public long getSeconds() {
        return hundredths / 100L % 60L;
    }

    public long getFrames() {
        return hundredths % 100L;
    }

    @Override
    public TimeCode clone() {
        return new TimeCode(this);
    }

    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d.%02d", getHours(), getMinutes(), getSeconds(), getFrames());
    }
}
