/*
 * Subclass of SourceBaseL8 that keeps one SourceDataI8 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderI8 extends SourceBaseL8 {

    private final SourceDataI8 source;

    public SourceHolderI8(SourceDataI8 source) {
        this.source = source;
    }

    public final SourceDataI8 getSource() {
        return source;
    }
}
