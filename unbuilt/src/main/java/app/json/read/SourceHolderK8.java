/*
 * Subclass of SourceBaseL8 that keeps one SourceDataK8 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderK8 extends SourceBaseL8 {

    private final SourceDataK8 source;

    public SourceHolderK8(SourceDataK8 source) {
        this.source = source;
    }

    public final SourceDataK8 getSource() {
        return source;
    }
}
