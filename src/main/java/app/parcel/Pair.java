package app.parcel;

import java.io.Serializable;

/**
 * Two values kept together: a key and its value, a created document and its name, a file and its
 * tags.
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
