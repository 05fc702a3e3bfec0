/*
 * Overrides the base's getTarget to return the TargetA8 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderA8 extends TargetHolderBaseA {

    private final TargetA8 target;

    public TargetHolderA8(TargetA8 target) {
        this.target = target;
    }

    @Override
    public final TargetA8 getTarget() {
        return target;
    }
}
