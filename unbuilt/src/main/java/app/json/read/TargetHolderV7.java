/*
 * Overrides the base's getTarget to return the TargetV7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderV7 extends TargetHolderBaseA {

    private final TargetV7 target;

    public TargetHolderV7(TargetV7 target) {
        this.target = target;
    }

    @Override
    public final TargetV7 getTarget() {
        return target;
    }
}
