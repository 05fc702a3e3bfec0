/*
 * Overrides the base's getTarget to return the TargetZ4 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderZ4 extends TargetHolderBaseD {

    private final TargetZ4 target;

    public TargetHolderZ4(TargetZ4 target) {
        this.target = target;
    }

    @Override
    public final TargetZ4 getTarget() {
        return target;
    }
}
