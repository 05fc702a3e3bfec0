/*
 * Holds an arbitrary object as both a ClickHandler and a TouchHandler.
 */
package app.pager;

final class WrappedObject implements ClickHandler, TouchHandler {
	final Object target;

	public WrappedObject(Object object) {
		super();
		target = object;
	}
}
