/*
 * A compound control with four two-digit numeric fields for hours, minutes, seconds and fraction,
 * laid out in a row with ":" and "." labels between them. toString joins the fields as
 * "HH:MM:SS.FF", getTimeCode parses that string into a TimeCode, and setTimeCode writes each part
 * back zero-padded. The hours and fraction fields share one focus listener, and the minutes and
 * seconds fields share another. onDraw paints a background bitmap, chosen by enabled state, behind
 * the children.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.syleno.audio.audioconverter.controls.TimeCode;
import ru.syleno.free.audio.converter.R;

public class TimeCodeEditText extends LinearLayout{

  Context context;

  EditText hoursEdit;
  EditText minutesEdit;
  EditText secondsEdit;
  EditText fractionEdit;
  
  /**
   * Index 0 is drawn when enabled and index 1 when disabled. The array is static, so the first
   * instance decodes both bitmaps and all instances share them.
   */
  private static Bitmap[] backgrounds;
  

  public TimeCodeEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  public TimeCodeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  public TimeCodeEditText(Context context) {
    super(context);
    this.context = context;
    initViews();
  }

  private void initViews(){
    
    if (backgrounds==null){
      backgrounds = new Bitmap[2];
      backgrounds[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_dropdown);
      backgrounds[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_dropdown_1);
    }
    
    setOrientation(HORIZONTAL);
    // LinearLayout skips its own onDraw by default; without this the background bitmap would never
    // be painted.
    setWillNotDraw(false);

    // The same listener instances are shared between fields, so each one sees focus changes from
    // more than one field.
    SecondFocusListener secondFocusListener = new SecondFocusListener(this);
    HourFocusListener hourFocusListener = new HourFocusListener(this); 

    hoursEdit = new EditText(context);    
    hoursEdit.setText("00");
    hoursEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Typing is limited to two characters, so a field holds at most two digits.
    hoursEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    hoursEdit.setOnFocusChangeListener(hourFocusListener);
    hoursEdit.setOnEditorActionListener(new HourEditorListener(this,hourFocusListener));

    minutesEdit = new EditText(context);
    minutesEdit.setText("00");
    minutesEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    minutesEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    minutesEdit.setOnFocusChangeListener(secondFocusListener);    
    minutesEdit.setOnEditorActionListener(new MinuteEditorListener(this,secondFocusListener));

    secondsEdit = new EditText(context);
    secondsEdit.setText("00");
    secondsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    secondsEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    secondsEdit.setOnFocusChangeListener(secondFocusListener);
    secondsEdit.setOnEditorActionListener(new SecondEditorListener(this,secondFocusListener));

    fractionEdit = new EditText(context);
    fractionEdit.setText("00");
    fractionEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    fractionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
    // The fraction field uses the hour focus listener for both its editor action and its focus
    // changes.
    fractionEdit.setOnEditorActionListener(new FractionEditorListener(this,hourFocusListener));
    fractionEdit.setOnFocusChangeListener(hourFocusListener);

    hoursEdit.setSingleLine(true);
    minutesEdit.setSingleLine(true);
    secondsEdit.setSingleLine(true);
    fractionEdit.setSingleLine(true);

    TextView colon1 = new TextView(context);
    colon1.setText(":");
    TextView colon2 = new TextView(context);
    colon2.setText(":");
    TextView dot = new TextView(context);
    dot.setText(".");

    addView(hoursEdit);
    addView(colon1);
    addView(minutesEdit);
    addView(colon2);
    addView(secondsEdit);
    addView(dot);
    addView(fractionEdit);

    final float density = getResources().getDisplayMetrics().density;
    
    setGravity(Gravity.CENTER_VERTICAL);
    // EditText is a subclass of TextView, so an edit field passes both checks and the second
    // branch sets its margins back to zero. Only the plain labels keep the 2 dp right margin.
    for (int i=0; i<getChildCount();i++){
      View chview = getChildAt(i);
      // The cast holds because addView without parameters gives each child
      // LinearLayout.LayoutParams, which extend MarginLayoutParams.
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)chview.getLayoutParams();
      if (chview instanceof TextView){
        lp.leftMargin = 0;
        lp.rightMargin = Math.round(2.0f*density);
      }
      
      if (chview instanceof EditText){
        lp.leftMargin = 0;
        lp.rightMargin = 0;
      }
      
      // The first child gets a 6 dp left inset and the last a 4 dp right inset. At density 2 that
      // is 12 px and 8 px.
      if (i==0){lp.leftMargin=Math.round(6.0f*density);}
      if (i==getChildCount()-1){lp.rightMargin=Math.round(4.0f*density);}      
      
      chview.setPadding(0, 0, 0, 0);
      
      // The margins were changed in place on the existing params, so a new layout pass is needed
      // for them to apply.
      requestLayout();
    }
  }

  public final TimeCode getTimeCode(){
    // The text is parsed as the fields currently show it, with no check here. An empty field gives
    // a string such as ":00:00.00".
    String timeCodeStr = this.toString(); 
    return new TimeCode(timeCodeStr);
  }

  public final void setTimeCode(TimeCode code){
    if (code==null) return;
    // %02d pads single digits, so 5 minutes shows as "05" and toString keeps the HH:MM:SS.FF
    // shape.
    hoursEdit.setText(String.format("%02d"  , code.getHours()));
    minutesEdit.setText(String.format("%02d", code.getMinutes()));
    secondsEdit.setText(String.format("%02d", code.getSeconds()));
    fractionEdit.setText(String.format("%02d", code.getFraction()));
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    
    // The background is chosen by enabled state and painted before super.onDraw, so it sits behind
    // everything else.
    if (isEnabled()) android.support.v4.e.a_2.a(this, canvas, backgrounds[0], 12);
    else android.support.v4.e.a_2.a(this, canvas, backgrounds[1], 12);    
    super.onDraw(canvas);
    
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    
    
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Disabling the container does not reach its children by itself, so each field is switched
    // here as well.
    super.setEnabled(enabled);
    hoursEdit.setEnabled(enabled);
    minutesEdit.setEnabled(enabled);
    secondsEdit.setEnabled(enabled);
    fractionEdit.setEnabled(enabled);    
  }
  
  @Override
  public String toString(){
    // Reads each field's current text, so the result follows whatever the user has typed.
    return hoursEdit.getText()+":"+minutesEdit.getText()+":"+secondsEdit.getText()+"."+fractionEdit.getText(); 
  }
}
