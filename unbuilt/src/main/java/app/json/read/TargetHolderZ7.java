/*
 * Overrides the base's getTarget to return the TargetZ7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderZ7 extends TargetHolderBaseA {

    private final TargetZ7 target;

    public TargetHolderZ7(TargetZ7 target) {
        this.target = target;
    }

    @Override
    public final TargetZ7 getTarget() {
        return target;
    }
}
