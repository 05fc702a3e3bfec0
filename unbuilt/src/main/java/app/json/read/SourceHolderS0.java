/*
 * Subclass of SourceBaseW0 that keeps one SourceDataS0 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderS0 extends SourceBaseW0 {

    private final SourceDataS0 source;

    public SourceHolderS0(SourceDataS0 source) {
        this.source = source;
    }

    public final SourceDataS0 getSource() {
        return source;
    }
}
