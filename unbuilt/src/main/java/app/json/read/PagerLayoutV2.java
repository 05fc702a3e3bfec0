/*
 * Carries five edge expressions, left, top, right, bottom and start, fixed at construction, plus
 * shared margin and padding constants that the static getters return. Each getter hands back the
 * same instance on every call, so all callers share one object per constant.
 */
package app.json.read;

import functions.DefaultValue;
import expressions.Expression;
import app.template.UnitSource;

public final class PagerLayoutV2 implements UnitSource {

    public final Expression left;

    public final Expression top;

    public final Expression right;

    public final Expression bottom;

    public final Expression start;

    public static final CompanionS2 Companion = new CompanionS2(2, 0);

    /**
     * Margin and padding constants are built once, when the class loads, and never replaced.
     */
    private static final PagerLayoutMargin MARGIN_START = new PagerLayoutMargin(26);

    private static final PagerLayoutMargin MARGIN_END = new PagerLayoutMargin(28);

    private static final PagerLayoutPadding PADDING_START = new PagerLayoutPadding(0);

    private static final PagerLayoutPadding PADDING_END = new PagerLayoutPadding(2);

    private static final PagerLayoutPadding PADDING_TOP = new PagerLayoutPadding(4);

    private static final DefaultValue DEFAULT_RESOLVER = ResolverFunctions.RESOLVE_V2;

    /**
     * All five parameters share the Expression type, so the compiler cannot catch swapped
     * arguments; keep the order left, top, right, bottom, start.
     */
    public PagerLayoutV2(
            Expression left,
            Expression top,
            Expression right,
            Expression bottom,
            Expression start) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.start = start;
    }

    public static final PagerLayoutMargin getMarginStart() {
        return MARGIN_START;
    }

    public static final PagerLayoutMargin getMarginEnd() {
        return MARGIN_END;
    }

    public static final PagerLayoutPadding getPaddingStart() {
        return PADDING_START;
    }

    public static final PagerLayoutPadding getPaddingEnd() {
        return PADDING_END;
    }

    public static final PagerLayoutPadding getPaddingTop() {
        return PADDING_TOP;
    }
}
