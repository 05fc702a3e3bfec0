/*
 * Builds a horizontal check box from a CheckBoxIcon followed by a TextView label, both sharing one
 * CheckBoxTouchListener. The checked value lives in the icon's checked field, which isChecked
 * reads and setChecked writes. The registered listener is told of a change only through
 * notifyCheckedChanged. setEnabled keeps the icon state, the label alpha and both children's
 * enabled flags in step with the container.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCheckBox
  extends LinearLayout
{
  private TextView label;
  CheckBoxIcon icon;
  private float density;
  /**
   * Null until setOnCheckedChangeListener is called; while it is null, notifyCheckedChanged skips
   * the callback.
   */
  CompoundButton.OnCheckedChangeListener checkedChangeListener;
  private Context context;
  
  public MyCheckBox(Context context)
  {
    super(context);
    this.context = context;
    init();
  }
  
  public MyCheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    init();
    // Reads the raw android:text attribute after init, so it replaces the default label text; a
    // missing attribute keeps "New CheckBox".
    String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
    if (text != null) {
      this.label.setText(text);
    }
  }
  
  public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr)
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
    // A ViewGroup skips onDraw by default; turning that off lets onDraw run and resync the label's
    // enabled flag.
    setWillNotDraw(false);
    setOrientation(0);
    this.density = this.context.getResources().getDisplayMetrics().density;
    this.label = new TextView(this.context);
    this.label.setTextColor(-16777216);
    this.label.setTextSize(16.0F);
    this.label.setText("New CheckBox");
    this.icon = new CheckBoxIcon(this.context);
    this.icon.setState(0);
    // Both children are added before the margins are set, because the label only has
    // margin-capable LinearLayout params once added; at density 2 the margins become 8 and 12 px.
    addView(this.icon);
    addView(this.label);
    ((ViewGroup.MarginLayoutParams)this.label.getLayoutParams()).leftMargin = Math.round(4.0F * this.density);
    ((ViewGroup.MarginLayoutParams)this.label.getLayoutParams()).rightMargin = Math.round(6.0F * this.density);
    this.label.requestLayout();
    // 16 is Gravity.CENTER_VERTICAL, which lines the label up with the icon.
    setGravity(16);
    // One listener instance is attached to both the icon and the label, so touches on either child
    // go to the same handler.
    CheckBoxTouchListener touchListener = new CheckBoxTouchListener(this);
    this.label.setOnTouchListener(touchListener);
    this.icon.setOnTouchListener(touchListener);
    invalidate();
    this.icon.invalidate();
  }
  
  public final void notifyCheckedChanged()
  {
    if (this.checkedChangeListener != null) {
      // Passes null as the button argument because there is no CompoundButton to report.
      this.checkedChangeListener.onCheckedChanged(null, this.icon.checked);
    }
  }
  
  // the argument is not used; the label always turns white
  public final void useWhiteText(int color)
  {
    if (this.label != null) {
      this.label.setTextColor(-1);
    }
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
  
  public final void setChecked(boolean checked)
  {
    // Changes only the icon; unlike notifyCheckedChanged, this does not call the listener.
    this.icon.setChecked(checked);
    this.icon.invalidate();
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
      // State 2 is used when disabled and 0 when enabled, and the label fades to half opacity.
      this.icon.setState(2);
      this.label.setAlpha(0.5F);
    }
    this.icon.setEnabled(enabled);
    this.label.setEnabled(enabled);
    invalidate();
    this.icon.invalidate();
    this.label.invalidate();
  }
}
