/*
 * Overrides the base's getTarget to return the TargetW6 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderW6 extends TargetHolderBaseB {

    private final TargetW6 target;

    public TargetHolderW6(TargetW6 target) {
        this.target = target;
    }

    @Override
    public final TargetW6 getTarget() {
        return target;
    }
}
