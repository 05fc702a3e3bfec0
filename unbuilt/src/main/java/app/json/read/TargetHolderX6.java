/*
 * Overrides the base's getTarget to return the TargetX6 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderX6 extends TargetHolderBaseB {

    private final TargetX6 target;

    public TargetHolderX6(TargetX6 target) {
        this.target = target;
    }

    @Override
    public final TargetX6 getTarget() {
        return target;
    }
}
