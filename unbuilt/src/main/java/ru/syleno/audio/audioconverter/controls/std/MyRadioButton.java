/*
 * Builds a horizontal radio button from a RadioIcon and a TextView label, with one
 * RadioTouchListener attached to the icon, the label and the container itself. The checked value
 * lives in the icon. When setChecked checks this button, it unchecks every other MyRadioButton
 * under the same parent, and it then reports the new value to the listener. setEnabled keeps the
 * icon state, the label alpha and the enabled flags in step.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyRadioButton
  extends LinearLayout
{
  RadioIcon icon;
  private TextView label;
  private float density;
  /**
   * Called from setChecked on every change, including when a sibling clears this button.
   */
  private CompoundButton.OnCheckedChangeListener checkedChangeListener;
  private Context context;
  
  public MyRadioButton(Context context)
  {
    super(context);
    this.context = context;
    init();
  }
  
  public MyRadioButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    init();
    // The raw android:text value replaces the default "New RadioButton" set in init.
    String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
    if (text != null) {
      this.label.setText(text);
    }
  }
  
  public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.context = context;
    init();
    String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
    if (text != null) {
      this.label.setText(text);
    }
  }
  
  private void init()
  {
    // Needed so that this ViewGroup's onDraw runs and resyncs the label's enabled flag.
    setWillNotDraw(false);
    setOrientation(0);
    this.density = this.context.getResources().getDisplayMetrics().density;
    this.label = new TextView(this.context);
    this.label.setTextColor(-16777216);
    this.label.setTextSize(16.0F);
    this.label.setText("New RadioButton");
    this.icon = new RadioIcon(this.context);
    this.icon.setState(0);
    addView(this.icon);
    // The margins are set after addView because the label only gets margin-capable LinearLayout
    // params once added; at density 1.5 they round to 6 and 9 px.
    addView(this.label);
    ((ViewGroup.MarginLayoutParams)this.label.getLayoutParams()).leftMargin = Math.round(4.0F * this.density);
    ((ViewGroup.MarginLayoutParams)this.label.getLayoutParams()).rightMargin = Math.round(6.0F * this.density);
    this.label.requestLayout();
    setGravity(16);
    RadioTouchListener touchListener = new RadioTouchListener(this);
    this.label.setOnTouchListener(touchListener);
    this.icon.setOnTouchListener(touchListener);
    // Unlike MyCheckBox, the container also gets the listener, so touches on the space around the
    // children reach it too.
    setOnTouchListener(touchListener);
    invalidate();
    this.icon.invalidate();
  }
  
  public final void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
  {
    this.checkedChangeListener = listener;
  }
  
  public final void setText(String text)
  {
    if (this.label != null) {
      this.label.setText(text);
    }
  }
  
  public final boolean isChecked()
  {
    return this.icon.checked;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    this.label.setEnabled(isEnabled());
    this.label.invalidate();
  }
  
  public final void setChecked(boolean checked)
  {
    this.icon.setChecked(checked);
    this.icon.invalidate();
    // checking this button clears the other radio buttons in the same parent
    if (checked) {
      // Needs an attached ViewGroup parent whenever checked is true. Siblings are set to false,
      // which does not recurse further, because unchecking skips this loop.
      for (int i = 0; i < ((ViewGroup)getParent()).getChildCount(); i++)
      {
        View child = ((ViewGroup)getParent()).getChildAt(i);
        if ((child instanceof MyRadioButton)) {
          if (child != this) {
            ((MyRadioButton)child).setChecked(false);
          }
        }
      }
    }
    if (this.checkedChangeListener != null) {
      // Fires even when the value did not change, and passes null in place of a CompoundButton.
      this.checkedChangeListener.onCheckedChanged(null, this.icon.checked);
    }
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if (enabled)
    {
      this.icon.setState(0);
      this.label.setAlpha(1.0F);
    }
    else
    {
      // Disabled uses icon state 2 and half label opacity; enabled uses state 0 and full opacity.
      this.icon.setState(2);
      this.label.setAlpha(0.5F);
    }
    this.label.setEnabled(enabled);
    this.icon.setEnabled(enabled);
    invalidate();
    this.icon.invalidate();
    this.label.invalidate();
  }
}
