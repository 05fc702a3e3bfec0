/*
 * Sink interface extending A_2 and WritableByteChannel whose write methods each return an i_2,
 * which allows calls to be chained.
 */
package okio;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface i_2 extends A_2, WritableByteChannel  {
  Buffer r();

  i_2 H(ByteString byteString);

  i_2 F(byte[] source);

  i_2 write(byte[] source, int offset, int byteCount);

  i_2 C(int value);

  i_2 t(int value);

  i_2 w(int value);

  i_2 s(long value);

  i_2 T(String string);

  @Override
  void flush() throws IOException;
}
