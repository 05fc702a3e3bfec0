/*
 * Supplies a tab view's width cap; zero or below means no cap.
 */
package app.pager;

interface MaxWidthProvider {
    int getMaxWidth();
}
