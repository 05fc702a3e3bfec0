/*
 * Extends the pager constants base; each of its three constructors only runs the parent's
 * no-argument constructor.
 */
package app.json.read;

public final class ConstructorHolderC0 extends PagerConstantsD0 {

    public ConstructorHolderC0(ExportSession session) {
        super();
    }

    public ConstructorHolderC0(PagerView view) {
        super();
    }

    public ConstructorHolderC0(AppComponent appComponent) {
        super();
    }
}
