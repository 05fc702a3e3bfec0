/*
 * A clickable row that shows an icon, a label, both, an inflated extended layout with title,
 * subtitle and icon, or nothing, as chosen by setLayoutType. The label and icon views are built
 * once in setupViews and re-added by each type switch. The label text lives in labelView, while
 * the subtitle and icon resource are stored in fields, so a later switch to the extended layout
 * starts with current values. onDraw sets the children's alpha from the enabled state, and
 * onTouchEvent drives the pressed state and the click. The XML constructor builds the default
 * icon-only layout first, then applies the type, text, icon and subtitle from attributes.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import resources.attrs.StyleableAttrs;

import java.io.Serializable;
import ru.syleno.audio.audioeditor.R;

public class Button
		extends LinearLayout
		implements Checkable, Serializable
{
	private transient Context context;

	private TextView labelView;
	private ImageView iconView;
	/**
	 * Value passed to setLayoutType, 1 to 5; getIcon and the XML constructor branch on it.
	 */
	private int layoutType;

	private boolean checked = false;
	/**
	 * Subtitle text, kept so an extended layout inflated later can show it.
	 */
	private String labelText;
	private ImageView contentIconView;
	private TextView titleView;
	private TextView subtitleView;
	private LinearLayout contentLayout;
    /**
     * Last resource from setIconResource, applied to the extended icon when that layout is
     * inflated; 0 until set.
     */
    private int iconResId;
    private float density;
	
	
	public Button(final Context context)
	{
		super(context);
		this.context = context;
		setupViews();
    }
    
    
    /**
     * Shared by both constructors; its call to setLayoutType(1) also gives iconView the layout
     * params that setIconSize edits.
     */
    private void setupViews()
    {
		density = context.getResources().getDisplayMetrics().density;

		setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        
        labelView = new TextView(context);
        iconView = new ImageView(context);

        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(Color.parseColor("#191919"));
        
		setGravity(Gravity.CENTER_VERTICAL);
        setLayoutType(1);
        
        setBackgroundResource(R.drawable.button_background);
        
        // 4 dp padding on every side; at density 3.0 this rounds to 12 px.
        final int pad = Math.round(4 * density);
        setPadding(pad, pad, pad, pad);
        
        setClickable(true);
	}
	
	
	/**
	 * Types 1 and 2 show iconView and type 4 the extended icon; types 3 and 5 have no icon and
	 * return null.
	 */
	public final ImageView getIcon()
	{
		if (layoutType == 1 || layoutType == 2)
			return iconView;
		else if (layoutType == 4)
			return contentIconView;
		else
			return null;
	}
	
	
	public final void setLayoutType(final int type)
	{
		layoutType = type;
		
		// Cases are the type minus one: 0 icon only, 1 icon and label, 2 label only, 3 extended
		// layout, 4 empty.
		switch (type - 1)
		{
		case 2:
			removeAllViews();
			addView(labelView);
			labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			((MarginLayoutParams)labelView.getLayoutParams()).leftMargin = Math.round(4 * density);
			((MarginLayoutParams)labelView.getLayoutParams()).rightMargin = Math.round(4 * density);

			labelView.requestLayout();
			break;


		case 1:
			removeAllViews();
			addView(iconView);
			addView(labelView);

			iconView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
													  LayoutParams.MATCH_PARENT));
			labelView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
													   LayoutParams.MATCH_PARENT));

			((MarginLayoutParams)iconView.getLayoutParams()).leftMargin = Math.round(2 * density);
			((MarginLayoutParams)labelView.getLayoutParams()).leftMargin = Math.round(3 * density);
			((MarginLayoutParams)labelView.getLayoutParams()).rightMargin = Math.round(5 * density);

			iconView.setAdjustViewBounds(true);
			// Multiplier 0.7 tightens the spacing between lines of a wrapped label.
			labelView.setLineSpacing(1.0f, 0.7f);
			labelView.setGravity(Gravity.CENTER);
			labelView.setTextSize(14);

			setGravity(Gravity.CENTER_VERTICAL);
			requestLayout();
			break;

		case 0:
			removeAllViews();
			addView(iconView);
			iconView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			iconView.setAdjustViewBounds(true);
			setGravity(Gravity.CENTER);
			break;

		case 3:
			removeAllViews();
			// The extended layout is inflated once and reused; inflating casts the context to
			// Activity, so type 4 requires an Activity context.
			if (contentLayout == null)
			{
				contentLayout = (LinearLayout)((Activity)context).getLayoutInflater().inflate(R.layout.button_extended, null);
				titleView = (TextView)contentLayout.findViewById(R.id.button_extended_title);
				subtitleView = (TextView)contentLayout.findViewById(R.id.button_extended_subtitle);
				contentIconView = (ImageView)contentLayout.findViewById(R.id.button_extended_icon);
				
				// Copies the subtitle and label set before inflation into the new views.
				if (labelText != null)
					subtitleView.setText(labelText);
				if (labelView != null)
					titleView.setText(labelView.getText());
				contentIconView.setImageResource(iconResId);
			}
			addView(contentLayout);
	
			setGravity(Gravity.LEFT);
			break;

		case 4:
			removeAllViews();
			break;
        }
        
        invalidate();
    }
    
    
    /**
     * Stored first so it is still there when the extended layout is inflated later.
     */
    public final void setSubtitle(final String subtitle)
    {
	    labelText = subtitle;
	    if (subtitleView != null)
		    subtitleView.setText(subtitle);
    }
	
	
	public final void compressLabel()
	{
		labelView.setTextScaleX(0.8f);
	}
    
    
    public final void setLabelTextSize(final float size)
    {
        labelView.setTextSize(size);
    }
    
    
    public final void setLabelTypeface(final android.graphics.Typeface typeface)
    {
	    labelView.setTypeface(typeface);
    }


    public final void setIconResource(final int resource)
    {
        iconResId = resource;
        iconView.setImageResource(resource);
        
		if (contentIconView != null)
            contentIconView.setImageResource(resource);
    }
    
    
	@Override
	public final boolean isChecked()
	{
		return checked;
	}
	
	
    /**
     * Edits the icon view's existing layout params in place; the extended icon is not resized.
     */
    public final void setIconSize(final int width, final int height)
    {
        final ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.height = height;
        params.width = width;
        iconView.requestLayout();
    }
    
    
    public final void setLabel(final String name)
    {
        labelView.setText(name);
		if (titleView != null)
			titleView.setText(name);
    }
    
    
	// android.view.View methods
    // region
    
	@Override
	protected final void onDraw(final Canvas canvas)
	{
		// Runs on every draw, which is why setEnabled invalidates: a disabled button dims each
		// present child view to 20% opacity.
		refreshDrawableState();
		if (isEnabled())
		{
			iconView.setAlpha(1.0f);
			labelView.setAlpha(1.0f);
			if (titleView != null)
				titleView.setAlpha(1.0f);
			if (subtitleView != null)
				subtitleView.setAlpha(1.0f);
			if (contentIconView != null)
				contentIconView.setAlpha(1.0f);
		}
		else
		{
			iconView.setAlpha(0.2f);
			labelView.setAlpha(0.2f);
			if (titleView != null)
				titleView.setAlpha(0.2f);
			if (subtitleView != null)
				subtitleView.setAlpha(0.2f);
			if (contentIconView != null)
				contentIconView.setAlpha(0.2f);
		}
	}


	@Override
    public final boolean onTouchEvent(final MotionEvent event)
    {
        // A disabled button still consumes every event through the final return true, without
        // pressing or clicking.
        if (isEnabled())
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					invalidate();
					break;
				// Cancel clears the pressed look and reports the event as unhandled.
				case MotionEvent.ACTION_CANCEL:
					setPressed(false);
					invalidate();
					return false;
				case MotionEvent.ACTION_UP:
					setPressed(false);
					if (isChecked())
					{
					}
					else
					{
					}
					// The click fires on every release, since the touch position is not checked.
					performClick();
					invalidate();
					return true;
			}
		}

		return true;
    }


    @Override
	public final void toggle()
	{

	}


	// region Checkable implementation

	@Override
	public final void setChecked(final boolean checked)
	{
		this.checked = checked;
		invalidate();
	}

	// endregion

	
	@Override
	public final void setEnabled(final boolean state)
	{
		super.setEnabled(state);
		invalidate();
	}

	// endregion

	public Button(final Context context, final AttributeSet attrs)
	{
        super(context, attrs);

		this.context = context;
		setupViews();

		// Attribute indexes used below: 0 the layout type, 1 the subtitle, 2 the icon drawable.
		final TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.attrs, 0, 0);

		// The integer attribute indexes the array {1, 2, 3, 4, 5}; the default 0 picks its first
		// entry.
		final int type = new int[] {1, 2, 3, 4, 5}[array.getInteger(0, 0)];
		// The label comes from the standard android:text attribute rather than the styled array.
		final String label = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		final Drawable icon = array.getDrawable(2);
		
		setLayoutType(type);
		
		// Each type applies only what it shows: type 3 the label, type 1 the icon, type 2 both,
		// type 4 label, icon and subtitle, and type 5 nothing.
		switch ((type - 1))
		{
			case 2:
				setLabel(label);
				break;

			case 1:
				iconView.setImageDrawable(icon);
				if (contentIconView != null)
					contentIconView.setImageDrawable(icon);
				setLabel(label);
				break;

			case 0:
				iconView.setImageDrawable(icon);
				if (contentIconView != null)
					contentIconView.setImageDrawable(icon);
				break;

			case 3:
				setLabel(label);
				iconView.setImageDrawable(icon);
				if (contentIconView != null)
					contentIconView.setImageDrawable(icon);

				final String subtitle = array.getString(1);
				if (subtitle != null)
					setSubtitle(subtitle);
			break;
		}
		// The TypedArray must be recycled once its values are read.
		array.recycle();
	}

}
