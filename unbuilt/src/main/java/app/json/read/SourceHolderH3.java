/*
 * Subclass of SourceBaseI3 that keeps one SourceDataH3 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderH3 extends SourceBaseI3 {

    private final SourceDataH3 source;

    public SourceHolderH3(SourceDataH3 source) {
        this.source = source;
    }

    public final SourceDataH3 getSource() {
        return source;
    }
}
