/*
 * Overrides the base's getTarget to return the TargetC7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderC7 extends TargetHolderBaseB {

    private final TargetC7 target;

    public TargetHolderC7(TargetC7 target) {
        this.target = target;
    }

    @Override
    public final TargetC7 getTarget() {
        return target;
    }
}
