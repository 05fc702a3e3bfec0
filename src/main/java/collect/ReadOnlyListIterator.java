/*
 * Bidirectional, read-only list iterator over a Kotlin AbstractList that can start at any index
 * from 0 to the size inclusive; add and set always throw.
 */
package collect;

import java.util.ListIterator;

import kotlin.collections.AbstractList;
import java.util.NoSuchElementException;

final class ReadOnlyListIterator extends IndexIterator implements ListIterator {
    final AbstractList list2;

    public ReadOnlyListIterator(AbstractList list, int index) {
        super(list);
        this.list2 = list;
        int size = list.getSize();
        // The upper bound is inclusive: for size 3, an index of 3 puts the cursor past the end, so
        // hasNext is false and previous returns element 2.
        if (index >= 0 && index <= size) {
            setPosition(index);
            return;
        }
        throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return getPosition() > 0;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (hasPrevious()) {
            // The position is lowered before the read, so at position 2 this returns get(1) and a
            // following next returns that same element again.
            setPosition(getPosition() - 1);
            return this.list2.get(getPosition());
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Gives -1 at the start of the list.
        return getPosition() - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
