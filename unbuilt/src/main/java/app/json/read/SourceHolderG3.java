/*
 * Subclass of SourceBaseI3 that keeps one SourceDataG3 given at construction and returns it.
 */
package app.json.read;

public final class SourceHolderG3 extends SourceBaseI3 {

    private final SourceDataG3 source;

    public SourceHolderG3(SourceDataG3 source) {
        this.source = source;
    }

    public final SourceDataG3 getSource() {
        return source;
    }
}
