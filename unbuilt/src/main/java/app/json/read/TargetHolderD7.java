/*
 * Overrides the base's getTarget to return the TargetD7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderD7 extends TargetHolderBaseB {

    private final TargetD7 target;

    public TargetHolderD7(TargetD7 target) {
        this.target = target;
    }

    @Override
    public final TargetD7 getTarget() {
        return target;
    }
}
