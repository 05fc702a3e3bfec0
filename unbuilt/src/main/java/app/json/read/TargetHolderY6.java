/*
 * Overrides the base's getTarget to return the TargetY6 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderY6 extends TargetHolderBaseB {

    private final TargetY6 target;

    public TargetHolderY6(TargetY6 target) {
        this.target = target;
    }

    @Override
    public final TargetY6 getTarget() {
        return target;
    }
}
