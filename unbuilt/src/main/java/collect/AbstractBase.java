/*
 * Abstract subclass of AudioPlayer that adds no members of its own.
 */
package collect;

abstract class AbstractBase extends AudioPlayer {
}
