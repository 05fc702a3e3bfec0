/*
 * Overrides the base's getTarget to return the TargetZ6 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderZ6 extends TargetHolderBaseB {

    private final TargetZ6 target;

    public TargetHolderZ6(TargetZ6 target) {
        this.target = target;
    }

    @Override
    public final TargetZ6 getTarget() {
        return target;
    }
}
