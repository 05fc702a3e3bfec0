package app.equalizer2;

/**
 * Equalizer bands. The first constant is the preamp; the ten bands follow in rising frequency,
 * so a band's ordinal minus 1 is its index in a curve's values.
 */
public enum EqBand {
    PREAMP,
    EQ_32HZ,
    EQ_64HZ,
    EQ_125HZ,
    EQ_250HZ,
    EQ_500HZ,
    EQ_1KHZ,
    EQ_2KHZ,
    EQ_4KHZ,
    EQ_8KHZ,
    EQ_16KHZ
}
