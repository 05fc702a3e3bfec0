/*
 * Mutable holder that pairs a Serializable with a Comparable in public fields.
 */
package app.audio;

import java.io.Serializable;

public final class SerializablePair {
    public Comparable second;
    public Serializable first;

    public SerializablePair(Serializable p1, Comparable p2) {
        this.first = p1;
        this.second = p2;
    }
}
