/*
 * Overrides the base's getTarget to return the TargetA5 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderA5 extends TargetHolderBaseD {

    private final TargetA5 target;

    public TargetHolderA5(TargetA5 target) {
        this.target = target;
    }

    @Override
    public final TargetA5 getTarget() {
        return target;
    }
}
