package app.equalizer2;

/**
 * Posted after the panel is laid out: shows the current parameters (the curves need the view's
 * measured width).
 */
final class ServiceTask implements Runnable {
    final ParametricEqModule owner;

    ServiceTask(ParametricEqModule owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.setParams(ParametricEqModule.getCurrentParams(owner));
    }
}
