/*
 * Interface constant holding its own ViewFactory, separate from the InstanceHolder instance.
 */
package app.views;

public interface ViewDefaults {
    public static final ViewFactory defaults = new ViewFactory();
}
