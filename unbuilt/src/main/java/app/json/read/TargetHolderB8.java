/*
 * Overrides the base's getTarget to return the TargetB8 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderB8 extends TargetHolderBaseA {

    private final TargetB8 target;

    public TargetHolderB8(TargetB8 target) {
        this.target = target;
    }

    @Override
    public final TargetB8 getTarget() {
        return target;
    }
}
