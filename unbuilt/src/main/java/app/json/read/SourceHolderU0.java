/*
 * Subclass of SourceBaseW0 that keeps one SourceDataU0 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderU0 extends SourceBaseW0 {

    private final SourceDataU0 source;

    public SourceHolderU0(SourceDataU0 source) {
        this.source = source;
    }

    public final SourceDataU0 getSource() {
        return source;
    }
}
