/*
 * Holds four expressions for the small, medium and large sizes and for bottom alignment, all fixed
 * at construction. It also exposes four shared SizeSpec constants, built from 14, 16, 18 and 20,
 * through static getters. Each getter returns the same instance on every call, so any state a
 * SizeSpec holds is shared by all callers.
 */
package app.json.read;

import app.template.UnitSource;
import expression.Expression;

public final class StyleDefaults implements UnitSource {

    public final Expression smallSize;
    public final Expression mediumSize;
    public final Expression largeSize;
    public final Expression bottomAlignment;

    /**
     * Built from 25 and 0, unlike the one in BaseDefaults, which uses 27 and 0.
     */
    public static final CacheFactory DEFAULT_SIZE =
            new CacheFactory(25, 0);

    private static final SizeSpec SIZE_SMALL = new SizeSpec(14);
    private static final SizeSpec SIZE_MEDIUM = new SizeSpec(16);
    private static final SizeSpec SIZE_LARGE = new SizeSpec(18);
    private static final SizeSpec SIZE_XLARGE = new SizeSpec(20);
    private static final function.Transform DEFAULT_STYLE = ToggleListener.IDENTITY;

    public StyleDefaults(
            Expression smallSize,
            Expression mediumSize,
            Expression largeSize,
            Expression bottomAlignment) {
        this.smallSize = smallSize;
        this.mediumSize = mediumSize;
        this.largeSize = largeSize;
        this.bottomAlignment = bottomAlignment;
    }

    public static SizeSpec getSizeSmall() {
        return SIZE_SMALL;
    }

    public static SizeSpec getSizeMedium() {
        return SIZE_MEDIUM;
    }

    public static SizeSpec getSizeLarge() {
        return SIZE_LARGE;
    }

    public static SizeSpec getSizeXLarge() {
        return SIZE_XLARGE;
    }
}
