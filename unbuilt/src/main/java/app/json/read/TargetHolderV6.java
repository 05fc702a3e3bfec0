/*
 * Overrides the base's getTarget to return the TargetV6 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderV6 extends TargetHolderBaseB {

    private final TargetV6 target;

    public TargetHolderV6(TargetV6 target) {
        this.target = target;
    }

    @Override
    public final TargetV6 getTarget() {
        return target;
    }
}
