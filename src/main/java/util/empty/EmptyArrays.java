package util.empty;

/**
 * Shared empty arrays.
 */
public abstract class EmptyArrays {

	/**
	 * An empty object array.
	 */
	public static final Object[] EMPTY_OBJECTS = {};

	/**
	 * An empty integer array.
	 */
	public static final int[] EMPTY_INTS = {};
}
