/*
 * Value key that pairs a float array with a float offset. Equality and hashing compare the array
 * contents, not its identity, so keys built from equal but distinct arrays match. The array is
 * stored without copying.
 */
package app.ref;

import java.util.Arrays;

/** A value key made of an array of floats and a single float */
public final class FloatArrayKey {
  private final float[] values;
  private final float offset;

  public FloatArrayKey(float[] values, float offset) {
    this.values = values;
    this.offset = offset;
  }

  @Override
  public final boolean equals(Object other) {
    // Float.compare and Float.floatToIntBits agree that NaN equals NaN and that 0.0f differs from
    // -0.0f, so equals stays consistent with hashCode.
    return other instanceof FloatArrayKey &&
            Float.compare(offset, ((FloatArrayKey) other).offset) == 0 &&
            Arrays.equals(values, ((FloatArrayKey) other).values);
  }

  @Override
  public final int hashCode() {
    int result = Arrays.hashCode(values);
    result = 31 * result + Float.floatToIntBits(offset);
    return result;
  }
}
