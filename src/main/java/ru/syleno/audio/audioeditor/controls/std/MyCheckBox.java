/*
 * Pairs a RoundedToggleView with a text label in a horizontal, vertically centred LinearLayout, so
 * the two act as one checkbox. A single ToggleTouchListener, built with this box and mode 0,
 * handles touches on both children. The checked state lives in the toggle view and is read through
 * RoundedToggleView.isChecked. The listener given to setCheckedChangeListener is called only from
 * notifyCheckedChanged, and package classes reach the toggle and that listener through the static
 * getters.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCheckBox extends LinearLayout
{
	private Context context;
	private float density;
	private TextView label;
	private RoundedToggleView checkBox;
	
	public MyCheckBox(Context ctx)
	{
		super(ctx);
		
		context = ctx;
		init();
	}
	
	
	private void init()
	{
		// A LinearLayout skips onDraw unless this is cleared, and onDraw here keeps the label's
		// enabled state in step with the box.
		setWillNotDraw(false);
		
		this.setOrientation(HORIZONTAL);
		
		density = context.getResources().getDisplayMetrics().density;
		
		label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setTextSize(16);
		label.setText("New CheckBox");
	
		checkBox = new RoundedToggleView(context);
		
		addView(checkBox);
		addView(label);
		
		// The cast holds because addView gave the label LinearLayout parameters, which extend
		// MarginLayoutParams. It must come after addView, since before that the label has no
		// parameters.
		ViewGroup.MarginLayoutParams lbParams = (ViewGroup.MarginLayoutParams)label.getLayoutParams();
		
		lbParams.leftMargin = Math.round(density * 4);
		lbParams.rightMargin = Math.round(density * 6);
		
		label.requestLayout();
		
		setGravity(Gravity.CENTER_VERTICAL);	
		
		ToggleTouchListener listener = new ToggleTouchListener(this, 0);
		
		label.setOnTouchListener(listener);
		checkBox.setOnTouchListener(listener);
		
		this.invalidate();
		checkBox.invalidate();
	}
	
	
	
	private CompoundButton.OnCheckedChangeListener checkedListener;

	public final void notifyCheckedChanged()
	{
		if (checkedListener!=null)
		{
			// There is no CompoundButton to pass, so the listener gets null as its button along
			// with the current state.
			checkedListener.onCheckedChanged(null, isChecked());
		}
	}

	public MyCheckBox(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);

		context = ctx;
		
		init();
		
		// Reads the standard android text attribute so a layout can set the label; without it the
		// label keeps its default text.
		String text = attr.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		
		if (text!=null)
			label.setText(text);
		
	}
	
	

	public final boolean isChecked()
	{
		return RoundedToggleView.isChecked(checkBox);
	}

	/**
	 * Sets the toggle directly; checkedListener is not called from here.
	 */
	public final void setChecked(boolean p1)
	{
		checkBox.setChecked(p1);
		checkBox.invalidate();
	}

	
	public final void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkedListener = listener;
	}
	
	public final void setText(String text)
	{
		if (label!=null)
		{
			label.setText(text);
		}
	}
	
	
	@Override
	protected void onDraw(Canvas p1)
	{
		super.onDraw(p1);
		label.setEnabled(isEnabled());
		label.invalidate();
	}

	@Override
	public final void setEnabled(boolean p1)
	{
		super.setEnabled(p1);
		
		// A disabled label is drawn at half opacity.
		if (p1)
			label.setAlpha(1f);
		else
			label.setAlpha(0.5f);
		
		checkBox.setEnabled(p1);
		label.setEnabled(p1);
		
		this.invalidate();
		this.checkBox.invalidate();
		this.label.invalidate();
	}

	static RoundedToggleView getToggleView(MyCheckBox box) {
		return box.checkBox;
	}

	static CompoundButton.OnCheckedChangeListener getCheckedListener(MyCheckBox box) {
		return box.checkedListener;
	}
}
