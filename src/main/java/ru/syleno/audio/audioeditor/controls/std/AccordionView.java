/*
 * Stacks sections, each a header view followed by its content layout, and paints a nine-patch
 * frame behind the content of every expanded section. addSection adds both views as children,
 * starts the section expanded and records the pair in items. onDraw, removeAllViews and setEnabled
 * all walk that list, so it has to stay in step with the children. The frame bitmap and the second
 * bitmap are static and shared by every instance, and headers reach density and the shared bitmap
 * through the static accessors.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.pkg.DivUtils;

import java.util.ArrayList;
import ru.syleno.audio.audioeditor.R;

public class AccordionView
		extends LinearLayout
{
    private final float density;
	/**
	 * Bottom margin under each content layout, 4 dp in pixels; at density 2.0 it is 8 px.
	 */
	private final int itemSpacing;
    
	/**
	 * Decoded by the first instance only and reused by all later ones; onDraw skips the frames
	 * while it is null.
	 */
	private static Bitmap arrowBitmap;
	private static Bitmap sharedBitmap;
	
	/**
	 * AccordionSection pairs in the order addSection added them, cleared together with the
	 * children in removeAllViews.
	 */
	private ArrayList items = new ArrayList();
	
	
	public AccordionView(final Context context, @Nullable final AttributeSet attrs)
	{
		super(context, attrs);
		
		density = getResources().getDisplayMetrics().density;
		itemSpacing = (int)(4 * density);
		
		setOrientation(LinearLayout.VERTICAL);
		// A LinearLayout skips onDraw by default; without this the frames would never be painted.
		setWillNotDraw(false);
		
		if (arrowBitmap == null)
			arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accordion_arrow);
	}
	
	
	// Accessors used by the section headers
	static float getDensity(final AccordionView view)
	{
		return view.density;
	}
	
	
	static Bitmap getSharedBitmap()
	{
		return sharedBitmap;
	}
	
	
	static void setSharedBitmap(final Bitmap bitmap)
	{
		sharedBitmap = bitmap;
	}
	
	
	public final void addSection(final String sTitle, final LinearLayout content)
	{
		final AccordionHeader sect = new AccordionHeader(this, getContext());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; adding with a size gives the child
		// LinearLayout params, which extend MarginLayoutParams, so the cast below holds.
		addView(sect, -1, -2);
		addView(content, -1, -2);
        ((ViewGroup.MarginLayoutParams)content.getLayoutParams()).bottomMargin = itemSpacing;
		
		sect.setTitle(sTitle);
		sect.setListener(new MenuPopupListener(this, content));
		// New sections start expanded with their content visible, which is the state onDraw checks
		// before framing them.
		AccordionHeader.markExpanded(sect);
		content.setVisibility(VISIBLE);
		sect.invalidate();
		
		items.add(new AccordionSection(sect, content));
	}
	
	
	@Override
	protected final void onDraw(final Canvas canvas)
	{
		if (arrowBitmap != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				final AccordionSection section = (AccordionSection)items.get(i);
				final View view = section.content;
				if (AccordionHeader.isExpanded(section.header) && view != null)
				{
					// The rect is the content's bounds in this view's coordinates, and since a
					// ViewGroup runs onDraw before drawing its children, the frame lies behind the
					// content.
					DivUtils.drawNinePatchInRect(arrowBitmap,
												 4,
												 canvas,
												 new RectF(view.getLeft(),
														   view.getTop(),
														   view.getRight(),
														   view.getBottom()),
												 1.0f);
				}
			}
		}
	}


	// android.widget.LinearLayout methods
	// region

	@Override
	public final void removeAllViews()
	{
		super.removeAllViews();
		// Clearing the list keeps onDraw and setEnabled from reaching sections whose views are
		// gone.
		items.clear();
	}
	
	// endregion


	// region android.view.View methods

	@Override
	public final void setEnabled(final boolean state)
	{
		super.setEnabled(state);
		// Headers get the new state too, so disabling the accordion disables every section header.
		for (int i = 0; i < items.size(); i++)
			((AccordionSection)items.get(i)).header.setEnabled(state);
	}

	// endregion

}
