/*
 * Overrides the base's getTarget to return the TargetP4 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderP4 extends TargetHolderBaseG {

    private final TargetP4 target;

    public TargetHolderP4(TargetP4 target) {
        this.target = target;
    }

    @Override
    public final TargetP4 getTarget() {
        return target;
    }
}
