/*
 * Subclass of SourceBaseN4 that keeps one SourceDataL4 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderL4 extends SourceBaseN4 {

    private final SourceDataL4 source;

    public SourceHolderL4(SourceDataL4 source) {
        this.source = source;
    }

    public final SourceDataL4 getSource() {
        return source;
    }
}
