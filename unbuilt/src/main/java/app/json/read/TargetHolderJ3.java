/*
 * Overrides the base's getTarget to return the TargetJ3 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderJ3 extends TargetHolderBaseK {

    private final TargetJ3 target;

    public TargetHolderJ3(TargetJ3 target) {
        this.target = target;
    }

    @Override
    public final TargetJ3 getTarget() {
        return target;
    }
}
