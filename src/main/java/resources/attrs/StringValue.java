/*
 * Immutable holder of one string, compared and hashed by that string's content.
 */
package resources.attrs;

/**
 * Wraps a string value.
 */
public final class StringValue {

	public static final StringValue EMPTY = new StringValue("");
	private final String          value;

	public StringValue(String value) {

		this.value = value;
	}

	public final String getValue() {

		return value;
	}

	@Override
	public final boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		// Requires the exact same class rather than instanceof; equal strings give equal objects
		// and equal hashes.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		StringValue that = (StringValue) o;
		return value.equals(that.value);
	}

	@Override
	public final int hashCode() {

		return value.hashCode();
	}
}
