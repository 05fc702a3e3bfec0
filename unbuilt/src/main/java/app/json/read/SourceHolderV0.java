/*
 * Subclass of SourceBaseW0 that keeps one SourceDataV0 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderV0 extends SourceBaseW0 {

    private final SourceDataV0 source;

    public SourceHolderV0(SourceDataV0 source) {
        this.source = source;
    }

    public final SourceDataV0 getSource() {
        return source;
    }
}
