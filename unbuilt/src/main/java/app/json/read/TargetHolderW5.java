/*
 * Overrides the base's getTarget to return the TargetW5 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderW5 extends TargetHolderBaseC {

    private final TargetW5 target;

    public TargetHolderW5(TargetW5 target) {
        this.target = target;
    }

    @Override
    public final TargetW5 getTarget() {
        return target;
    }
}
