/*
 * Overrides the base's getTarget to return the TargetP7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderP7 extends TargetHolderBaseH {

    private final TargetP7 target;

    public TargetHolderP7(TargetP7 target) {
        this.target = target;
    }

    @Override
    public final TargetP7 getTarget() {
        return target;
    }
}
