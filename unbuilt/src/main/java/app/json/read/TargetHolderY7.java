/*
 * Overrides the base's getTarget to return the TargetY7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderY7 extends TargetHolderBaseA {

    private final TargetY7 target;

    public TargetHolderY7(TargetY7 target) {
        this.target = target;
    }

    @Override
    public final TargetY7 getTarget() {
        return target;
    }
}
