/*
 * Subclass of PagerConstantsE1 that keeps one SourceDataD1 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderD1 extends PagerConstantsE1 {

    private final SourceDataD1 source;

    public SourceHolderD1(SourceDataD1 source) {
        this.source = source;
    }

    public final SourceDataD1 getSource() {
        return source;
    }
}
