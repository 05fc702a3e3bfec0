/*
 * Keeps one lazily created registry that holds a sorted map of entries, reached through
 * getInstance, which builds the instance on the first call and returns the same one afterwards.
 */
package app.audio;

import java.util.TreeMap;

public final class EffectRegistry {
    private static EffectRegistry instance;
    private TreeMap entries = new TreeMap();

    private EffectRegistry() {
    }

    public static EffectRegistry getInstance() {
        if (instance == null) {
            instance = new EffectRegistry();
        }
        return instance;
    }

    public final void fire(int i) {
        if (entries.containsKey(i) && entries.get(i) != null) {
            entries.get(i);
            throw null;
        }
    }
}
