/*
 * Subclass of PagerConstantsE1 that keeps one SourceDataC1 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderC1 extends PagerConstantsE1 {

    private final SourceDataC1 source;

    public SourceHolderC1(SourceDataC1 source) {
        this.source = source;
    }

    public final SourceDataC1 getSource() {
        return source;
    }
}
