/*
 * Computes a surface colour tinted for a given elevation, using a flag and three colours read from
 * the theme plus the display density. Only a surface whose opaque colour equals the theme
 * background is changed; any other colour comes back as given.
 */
package elevation;

import theme.ThemeUtils;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.pkg.DivUtils;

public final class ElevationOverlay {

    /**
     * Alpha of the accent layer: Math.round(255 * 0.02f) = round(5.1) = 5.
     */
    private static final int OVERLAY_ACCENT_COLOR_ALPHA = Math.round(255 * 0.02f);

    private final int backgroundColor;
    private final int surfaceColor;
    private final int overlayColor;
    private final float displayDensity;
    private final boolean enabled;

    public ElevationOverlay(Context context) {
        this.enabled  = ThemeUtils.getBoolean(context, 2130903410, false);
        this.surfaceColor = DivUtils.getColorOrDefault(context, 2130903409, 0);
        this.overlayColor = DivUtils.getColorOrDefault(context, 2130903408, 0);
        this.backgroundColor = DivUtils.getColorOrDefault(context, 2130903289, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(float elevation, int colorSurface) {
        if (!this.enabled || ColorUtils.setAlphaComponent(colorSurface, 0xFF) != this.backgroundColor) {
            return colorSurface;
        } else {
            float overlayAlphaFraction;

            // A zero or negative density or elevation gives no tint, and the log1p call is never
            // reached.
            if ((this.displayDensity <= 0F) || (elevation <= 0F)) {
                overlayAlphaFraction = 0F;
            } else {
                // Example: density 2 and elevation 2 give ln(1 + 1) = 0.693, so (4.5 * 0.693 + 2)
                // / 100 ≈ 0.051; the fraction is capped at 1.
                overlayAlphaFraction = Math.min(((4.5F * (float) Math.log1p((double) (elevation / this.displayDensity))) + 2F) / 100F, 1f);
            }

            int alpha = Color.alpha(colorSurface);
            // The surface is made opaque before it is mixed with surfaceColor, and its original
            // alpha is put back on return.
            int elevatedSurfaceColor = DivUtils.applyAlpha(overlayAlphaFraction, ColorUtils.setAlphaComponent(colorSurface, 0xFF), this.surfaceColor);
            if ((overlayAlphaFraction > 0F) && (this.overlayColor != 0)) {
                int overlayColor = ColorUtils.setAlphaComponent(this.overlayColor, OVERLAY_ACCENT_COLOR_ALPHA);
                elevatedSurfaceColor = ColorUtils.compositeColors(overlayColor, elevatedSurfaceColor);
            }

            return ColorUtils.setAlphaComponent(elevatedSurfaceColor, alpha);
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
