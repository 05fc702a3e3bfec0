/*
 * States for AbstractIterator, whose hasNext depends on their declaration order.
 */
package collect;

import kotlin.enums.EnumEntriesKt;

enum IterState {
    Ready,
    NotReady,
    Done,
    Failed;

    static {
        EnumEntriesKt.enumEntries(values());
    }
}
