/*
 * Immutable value describing one text change as a start position plus counts of added and removed
 * items. Equality and hashing use all three fields, so equal ranges act as the same key in
 * hash-based collections.
 */
package text.tokens;

public final class TextDiffRange {
    private final int start;
    private final int added;
    private final int removed;

    public TextDiffRange(int start, int added, int removed) {
        this.start = start;
        this.added = added;
        this.removed = removed;
    }

    public final int getAdded() {
        return this.added;
    }

    public final int getRemoved() {
        return this.removed;
    }

    public final int getStart() {
        return this.start;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextDiffRange)) {
            return false;
        }
        TextDiffRange textDiffRange = (TextDiffRange) o;
        if (this.start != textDiffRange.start || this.added != textDiffRange.added || this.removed != textDiffRange.removed) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For start 2, added 3 and removed 1, the hash is (2*31+3)*31+1 = 2016; large values wrap
        // silently, which still gives a usable hash.
        return (((this.start * 31) + this.added) * 31) + this.removed;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The output looks like TextDiff(start=2, added=3, removed=1), using the label TextDiff
        // rather than the class name.
        sb.append("TextDiff(start=");
        sb.append(this.start);
        sb.append(", added=");
        sb.append(this.added);
        sb.append(", removed=");
        return sb.append(this.removed).append(')').toString();
    }
}
