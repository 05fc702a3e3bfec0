/*
 * Overrides the base's getTarget to return the TargetQ7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderQ7 extends TargetHolderBaseH {

    private final TargetQ7 target;

    public TargetHolderQ7(TargetQ7 target) {
        this.target = target;
    }

    @Override
    public final TargetQ7 getTarget() {
        return target;
    }
}
