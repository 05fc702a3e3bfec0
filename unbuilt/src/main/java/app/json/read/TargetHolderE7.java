/*
 * Overrides the base's getTarget to return the TargetE7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderE7 extends TargetHolderBaseB {

    private final TargetE7 target;

    public TargetHolderE7(TargetE7 target) {
        this.target = target;
    }

    @Override
    public final TargetE7 getTarget() {
        return target;
    }
}
