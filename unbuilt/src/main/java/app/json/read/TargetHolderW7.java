/*
 * Overrides the base's getTarget to return the TargetW7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderW7 extends TargetHolderBaseA {

    private final TargetW7 target;

    public TargetHolderW7(TargetW7 target) {
        this.target = target;
    }

    @Override
    public final TargetW7 getTarget() {
        return target;
    }
}
