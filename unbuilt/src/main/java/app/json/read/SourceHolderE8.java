/*
 * Subclass of SourceBaseL8 that keeps one ScrollDataH given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderE8 extends SourceBaseL8 {

    private final ScrollDataH source;

    public SourceHolderE8(ScrollDataH source) {
        this.source = source;
    }

    public final ScrollDataH getSource() {
        return source;
    }
}
