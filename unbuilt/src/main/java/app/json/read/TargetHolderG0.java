/*
 * Overrides the base's getTarget to return the RadioCheckListener stored once by the constructor.
 */
package app.json.read;

public final class TargetHolderG0 extends TargetHolderBaseI {

    private final RadioCheckListener target;

    public TargetHolderG0(RadioCheckListener target) {
        this.target = target;
    }

    @Override
    public final RadioCheckListener getTarget() {
        return target;
    }
}
