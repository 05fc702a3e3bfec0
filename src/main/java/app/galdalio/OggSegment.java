/*
 * Pairs an integer offset with a byte array, keeping the array reference exactly as it was passed
 * in.
 */
package app.galdalio;

final class OggSegment {
	public OggSegment(int offset, byte[] body) {
		this.offset = offset;
		this.data = body;
	}

	public final byte[] getData() {

		return this.data;
	}

	public final int getOffset() {

		return this.offset;
	}

	private final int offset;
	private final byte[] data;
}
