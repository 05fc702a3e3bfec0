/*
 * Overrides the base's getTarget to return the TargetX7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderX7 extends TargetHolderBaseA {

    private final TargetX7 target;

    public TargetHolderX7(TargetX7 target) {
        this.target = target;
    }

    @Override
    public final TargetX7 getTarget() {
        return target;
    }
}
