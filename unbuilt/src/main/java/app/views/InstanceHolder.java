/*
 * Holds one ViewFactory, created when this class is first initialized; getInstance returns it.
 */
package app.views;

abstract class InstanceHolder {
    static final ViewFactory instance = new ViewFactory();
}
