/*
 * Sink contract: write from a source Buffer given a byte count, flush, expose a Timeout, and
 * close. close drops the IOException that Closeable declares.
 */
package okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface A_2 extends Closeable, Flushable  {
  void write(Buffer source, long byteCount);

  @Override
  void flush() throws IOException;

  Timeout timeout();

  @Override
  void close();
}
