/*
 * compareNullSafe orders null before any non-null value and returns 0 for the same reference, two
 * nulls included, before it ever calls compareTo.
 */
package app.util;

import java.util.Comparator;

public abstract class Comparisons extends AbstractComparisons {
    public static int compareNullSafe(Comparable left, Comparable right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        return left.compareTo(right);
    }

    public static Comparator nullSafeComparator() {
        return PreDrawAction.COMPARATOR;
    }
}
