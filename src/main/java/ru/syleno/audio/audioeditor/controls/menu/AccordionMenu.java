/*
 * A vertical LinearLayout for XML inflation; its constructor fixes the orientation so children
 * stack top to bottom, and the class adds no other members.
 */
package ru.syleno.audio.audioeditor.controls.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;

public final class AccordionMenu
		extends LinearLayout
{
	public AccordionMenu(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		final float density = getResources().getDisplayMetrics().density;

		DivUtils.getColorCompat(getResources(), R.color.accentColor);

		setOrientation(LinearLayout.VERTICAL);
	}
}
