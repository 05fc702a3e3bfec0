/*
 * Overrides the base's getTarget to return the TargetE0 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderE0 extends TargetHolderBaseI {

    private final TargetE0 target;

    public TargetHolderE0(TargetE0 target) {
        this.target = target;
    }

    @Override
    public final TargetE0 getTarget() {
        return target;
    }
}
