/*
 * Radio button that can tint its button from theme colours when it is attached to a window. The
 * constructor styles it through a wrapped context, applies any tint given at attribute index 0 at
 * once, and stores the flag at index 1 that enables the generated tint. onAttachedToWindow builds
 * the generated list on first need and reapplies the cached list on later attaches.
 */
package widget;

import resources.ColorStateLists;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import app.pkg.DivUtils;
import theme.ThemeWrapper;
import ui.Styleables;

import com.google.android.material.internal.t_2;

public final class TintedRadioButton extends AppCompatRadioButton {
    /**
     * Each of the four sets pairs the same two state attributes as present (positive) or absent
     * (negative); ColorStateList uses the colour at the index of the first set that matches the
     * view's state.
     */
    private static final int[][] TINT_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    private ColorStateList tintList;
    private boolean useMaterialTint;

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only apply the generated tint when no explicit button tint was set
        if (this.useMaterialTint && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.useMaterialTint = true;
            // The list is built only once and then cached, so later attaches reuse it without
            // resolving theme colours again.
            if (this.tintList == null) {
                int[] colors = new int[4];
                int resolveThemeColor = DivUtils.resolveThemeColor(2130903257, this);
                int resolveThemeColor2 = DivUtils.resolveThemeColor(2130903272, this);
                int resolveThemeColor3 = DivUtils.resolveThemeColor(2130903289, this);
                // Entry 0 uses the first theme colour at weight 1.0; entries 1 to 3 use the second
                // at 0.54, 0.38 and 0.38, and each call also passes the third colour.
                colors[0] = DivUtils.applyAlpha(1.0f, resolveThemeColor3, resolveThemeColor);
                colors[1] = DivUtils.applyAlpha(0.54f, resolveThemeColor3, resolveThemeColor2);
                colors[2] = DivUtils.applyAlpha(0.38f, resolveThemeColor3, resolveThemeColor2);
                colors[3] = DivUtils.applyAlpha(0.38f, resolveThemeColor3, resolveThemeColor2);
                this.tintList = new ColorStateList(TINT_STATES, colors);
            }
            CompoundButtonCompat.setButtonTintList(this, this.tintList);
        }
    }

    public TintedRadioButton(Context context, AttributeSet attributeSet) {
        super(ThemeWrapper.wrap(context, attributeSet, 2130903912, 2131952661), attributeSet, 2130903912);
        // Attributes are resolved with the same default attribute and style that the superclass
        // gets, so both read from one style.
        TypedArray attributes = t_2.d(getContext(), attributeSet, Styleables.radioButtonAttrs, 2130903912, 2131952661);
        if (attributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, ColorStateLists.create(getContext(), attributes, 0));
        }
        // The flag defaults to false, so the generated tint applies only when the style turns it
        // on; recycle follows the last attribute read.
        this.useMaterialTint = attributes.getBoolean(1, false);
        attributes.recycle();
    }
}
