/*
 * ItemBase subclass holding one RefValue, set once and returned unchanged.
 */
package app.json.read;

public final class RefHolder extends ItemBase {
    private final RefValue ref;
    public RefHolder(RefValue ref) {
        this.ref = ref;
    }
    public RefValue getRef() {
        return ref;
    }
}
