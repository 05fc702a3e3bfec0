/*
 * Subclass of SourceBaseL8 that keeps one ScrollDataK given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderF8 extends SourceBaseL8 {

    private final ScrollDataK source;

    public SourceHolderF8(ScrollDataK source) {
        this.source = source;
    }

    public final ScrollDataK getSource() {
        return source;
    }
}
