/*
 * Overrides the base's getTarget to return the TargetA7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderA7 extends TargetHolderBaseB {

    private final TargetA7 target;

    public TargetHolderA7(TargetA7 target) {
        this.target = target;
    }

    @Override
    public final TargetA7 getTarget() {
        return target;
    }
}
