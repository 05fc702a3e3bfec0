/*
 * Overrides the base's getTarget to return the TargetU7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderU7 extends TargetHolderBaseA {

    private final TargetU7 target;

    public TargetHolderU7(TargetU7 target) {
        this.target = target;
    }

    @Override
    public final TargetU7 getTarget() {
        return target;
    }
}
