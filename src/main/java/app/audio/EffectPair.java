/*
 * Pairs two time ranges with two block records. The ranges are public and set at construction from
 * what clone() returns for each argument. The records start null and are read and written only
 * through the static package accessors.
 */
package app.audio;

import app.audio.track.BlockRecord;

public final class EffectPair {
    private BlockRecord firstValue;
    private BlockRecord secondValue;
    public TimeRange firstEffect;
    public TimeRange secondEffect;

    public EffectPair(TimeRange range1, TimeRange range2) {
        firstEffect = range1.clone();
        secondEffect = range2.clone();
    }

    static BlockRecord getSecondValue(EffectPair pair) {
        return pair.secondValue;
    }

    static BlockRecord getFirstValue(EffectPair pair) {
        return pair.firstValue;
    }

    static void setSecondValue(EffectPair pair, BlockRecord value) {
        pair.secondValue = value;
    }

    static void setFirstValue(EffectPair pair, BlockRecord value) {
        pair.firstValue = value;
    }
}
