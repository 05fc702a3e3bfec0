/*
 * Subclass of SourceBaseL8 that keeps one SourceDataJ8 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderJ8 extends SourceBaseL8 {

    private final SourceDataJ8 source;

    public SourceHolderJ8(SourceDataJ8 source) {
        this.source = source;
    }

    public final SourceDataJ8 getSource() {
        return source;
    }
}
