/*
 * Overrides the base's getTarget to return the TargetF1 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderF1 extends TargetHolderBaseJ {

    private final TargetF1 target;

    public TargetHolderF1(TargetF1 target) {
        this.target = target;
    }

    @Override
    public final TargetF1 getTarget() {
        return target;
    }
}
