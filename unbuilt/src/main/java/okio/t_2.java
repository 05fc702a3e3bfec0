/*
 * List view over a ByteString array that is held by reference, so later changes to that array show
 * through. b() returns the array length, and get indexes the array directly, throwing
 * ArrayIndexOutOfBoundsException when out of range. contains, indexOf and lastIndexOf answer false
 * or -1 for any non-ByteString before deferring to IndexedList. RandomAccess matches get being a
 * direct array lookup.
 */
package okio;

import collect.IndexedList;

import java.util.RandomAccess;

public final class t_2 extends IndexedList implements RandomAccess {
    private final ByteString[] b;

    public t_2(ByteString[] byteStrings) {
        this.b = byteStrings;
    }

    @Override
    public final int b() {
        return this.b.length;
    }

    @Override
    public final boolean contains(Object o) {
        return o instanceof ByteString && super.contains((ByteString) o);
    }

    @Override
    public final Object get(int index) {
        return this.b[index];
    }

    @Override
    public final int indexOf(Object o) {
        return !(o instanceof ByteString) ? -1 : super.indexOf((ByteString) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        return !(o instanceof ByteString) ? -1 : super.lastIndexOf((ByteString) o);
    }
}
