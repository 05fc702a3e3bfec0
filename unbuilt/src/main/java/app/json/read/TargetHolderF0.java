/*
 * Overrides the base's getTarget to return the MainThread stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderF0 extends TargetHolderBaseI {

    private final MainThread target;

    public TargetHolderF0(MainThread target) {
        this.target = target;
    }

    @Override
    public final MainThread getTarget() {
        return target;
    }
}
