/*
 * Subclass of SourceBaseL8 that keeps one ScrollDataN given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderG8 extends SourceBaseL8 {

    private final ScrollDataN source;

    public SourceHolderG8(ScrollDataN source) {
        this.source = source;
    }

    public final ScrollDataN getSource() {
        return source;
    }
}
