/*
 * Interface with one no-argument method, release(), left for implementers to define.
 */
package app.ref;

public interface Releasable {
  void release();
}
