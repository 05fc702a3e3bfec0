/*
 * Subclass of SourceBaseW0 that keeps one SourceDataT0 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderT0 extends SourceBaseW0 {

    private final SourceDataT0 source;

    public SourceHolderT0(SourceDataT0 source) {
        this.source = source;
    }

    public final SourceDataT0 getSource() {
        return source;
    }
}
