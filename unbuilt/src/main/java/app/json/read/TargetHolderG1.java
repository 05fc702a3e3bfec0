/*
 * Overrides the base's getTarget to return the TargetG1 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderG1 extends TargetHolderBaseJ {

    private final TargetG1 target;

    public TargetHolderG1(TargetG1 target) {
        this.target = target;
    }

    @Override
    public final TargetG1 getTarget() {
        return target;
    }
}
