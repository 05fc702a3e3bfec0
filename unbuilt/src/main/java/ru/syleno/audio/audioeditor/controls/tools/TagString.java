/*
 * Flexbox container whose constructor builds one shared 24 dp square bitmap from a drawable
 * resource the first time any instance is created, with the size converted by MathUtils.toPixels.
 * Later instances reuse the static bitmap.
 */
package ru.syleno.audio.audioeditor.controls.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import app.pkg.DivUtils;

import com.google.android.flexbox.FlexboxLayout;

import units.MathUtils;

public final class TagString
extends FlexboxLayout {
    private static Bitmap tagIcon;

    public TagString(Context context, AttributeSet attrs) {        
        super(context, attrs);
        float density = this.getResources().getDisplayMetrics().density;
        if (TagString.tagIcon == null) {
            Resources resources = this.getResources();
            // For example, density 3 gives a size of 72.0.
            float size = density * 24.0F;
            TagString.tagIcon = DivUtils.drawableToBitmap(resources, 
            		2131165811, MathUtils.toPixels(size), MathUtils.toPixels(size), -1);
        }
    }

}
