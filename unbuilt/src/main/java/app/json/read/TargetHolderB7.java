/*
 * Overrides the base's getTarget to return the TargetB7 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderB7 extends TargetHolderBaseB {

    private final TargetB7 target;

    public TargetHolderB7(TargetB7 target) {
        this.target = target;
    }

    @Override
    public final TargetB7 getTarget() {
        return target;
    }
}
