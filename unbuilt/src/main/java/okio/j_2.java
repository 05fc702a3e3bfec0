/*
 * Source interface extending C_2 and ReadableByteChannel that adds methods returning bytes,
 * shorts, ints, longs, ByteString and String values, plus skip; several of them declare
 * EOFException.
 */
package okio;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;

public interface j_2 extends C_2, ReadableByteChannel {
  Buffer r();

  boolean B();

  void S(long count) throws EOFException;

  byte readByte();

  short readShort() throws EOFException;

  int readInt();

  long U() throws EOFException;

  ByteString c(long count) throws EOFException;

  String M(long count) throws EOFException;

  String z() throws EOFException;

  void skip(long byteCount) throws EOFException;

  g_2 V();
}
