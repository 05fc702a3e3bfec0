/*
 * Subclass of SourceBaseN4 that keeps one SourceDataM4 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderM4 extends SourceBaseN4 {

    private final SourceDataM4 source;

    public SourceHolderM4(SourceDataM4 source) {
        this.source = source;
    }

    public final SourceDataM4 getSource() {
        return source;
    }
}
