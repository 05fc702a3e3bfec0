/*
 * Overrides the base's getTarget to return the TargetV3 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderV3 extends TargetHolderBaseE {

    private final TargetV3 target;

    public TargetHolderV3(TargetV3 target) {
        this.target = target;
    }

    @Override
    public final TargetV3 getTarget() {
        return target;
    }
}
