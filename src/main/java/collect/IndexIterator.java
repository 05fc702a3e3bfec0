/*
 * Forward iterator over a Kotlin AbstractList that reads elements by index and rejects removal;
 * ReadOnlyListIterator builds on it for backward moves.
 */
package collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Walks an AbstractList by position, from 0 up to getSize() - 1. Size is re-read on every hasNext.
 */
class IndexIterator implements Iterator, KMappedMarker {
    final AbstractList list;
    /**
     * Starts at 0; it is always the index of the element the next call to next returns.
     */
    private int position;

    public IndexIterator(AbstractList list) {
        this.list = list;
    }

    protected final int getPosition() {
        return this.position;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        // Size is asked for again on each call, so a list that grows or shrinks changes where
        // iteration stops.
        return this.position < this.list.getSize();
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            // The old position is read before the increment, so with position 0 this returns
            // get(0) and leaves position at 1.
            int current = this.position;
            this.position = current + 1;
            return this.list.get(current);
        }
        throw new NoSuchElementException();
    }

    protected final void setPosition(int position) {
        this.position = position;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public int nextIndex() {
        return this.position;
    }
}
