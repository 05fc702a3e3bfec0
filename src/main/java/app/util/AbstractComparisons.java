/*
 * Empty package-private abstract base class with no members.
 */
package app.util;

abstract class AbstractComparisons {
}
