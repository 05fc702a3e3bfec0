/*
 * An abstract class with no members or behaviour of its own.
 */
package app.base;

abstract class EmptyBase {}
