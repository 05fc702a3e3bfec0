/*
 * Overrides the base's getTarget to return the TargetV5 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderV5 extends TargetHolderBaseC {

    private final TargetV5 target;

    public TargetHolderV5(TargetV5 target) {
        this.target = target;
    }

    @Override
    public final TargetV5 getTarget() {
        return target;
    }
}
