/*
 * Adapts an Iterable to a Kotlin Sequence; each iterator() call asks the wrapped Iterable for a
 * new iterator.
 */
package collect;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IterableWrapper implements Sequence {
    final Iterable it;

    public IterableWrapper(Iterable iterable) {
        this.it = iterable;
    }

    @Override // kotlin.sequences.Sequence
    public final Iterator iterator() {
        return this.it.iterator();
    }
}
