/*
 * Overrides the base's getTarget to return the TargetK3 stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderK3 extends TargetHolderBaseK {

    private final TargetK3 target;

    public TargetHolderK3(TargetK3 target) {
        this.target = target;
    }

    @Override
    public final TargetK3 getTarget() {
        return target;
    }
}
