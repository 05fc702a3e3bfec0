/*
 * Subclass of SourceBaseL8 that keeps one SourceDataH8 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderH8 extends SourceBaseL8 {

    private final SourceDataH8 source;

    public SourceHolderH8(SourceDataH8 source) {
        this.source = source;
    }

    public final SourceDataH8 getSource() {
        return source;
    }
}
