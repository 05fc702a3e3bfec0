/*
 * Source contract: read into a Buffer given a byte count, returning a long, and expose a Timeout;
 * also closeable.
 */
package okio;

import java.io.Closeable;

public interface C_2 extends Closeable  {
  long read(Buffer sink, long byteCount);

  Timeout timeout();
}
