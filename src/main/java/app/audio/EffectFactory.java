/*
 * Contract for building an EffectPair from a time range and a parameter map.
 */
package app.audio;

import java.util.Map;

public interface EffectFactory {
    EffectPair create(TimeRange range, Map params);
}
