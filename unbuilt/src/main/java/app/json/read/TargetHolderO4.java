/*
 * Overrides the base's getTarget to return the TargetO4 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderO4 extends TargetHolderBaseG {

    private final TargetO4 target;

    public TargetHolderO4(TargetO4 target) {
        this.target = target;
    }

    @Override
    public final TargetO4 getTarget() {
        return target;
    }
}
