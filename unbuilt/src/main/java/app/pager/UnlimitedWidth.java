/*
 * Default width policy for tab views; the cap is Integer.MAX_VALUE, so it sets no practical limit.
 */
package app.pager;

public final class UnlimitedWidth implements MaxWidthProvider {
    @Override
    public final int getMaxWidth() {
        return TabTextView.DEFAULT_STYLE != 0 ? Integer.MAX_VALUE : Integer.MAX_VALUE;
    }
}
