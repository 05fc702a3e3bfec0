/*
 * Subclass of SourceBaseL8 that keeps one ScrollDataE given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderD8 extends SourceBaseL8 {

    private final ScrollDataE source;

    public SourceHolderD8(ScrollDataE source) {
        this.source = source;
    }

    public final ScrollDataE getSource() {
        return source;
    }
}
