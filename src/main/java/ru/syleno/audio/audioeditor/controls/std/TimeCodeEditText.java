/*
 * Timecode input laid out as four two-digit numeric fields for hours, minutes, seconds and frames,
 * separated by colons and a dot, over a rounded background drawn in onDraw. toString joins the
 * field texts as HH:MM:SS.FF, getTimeCode parses that text into a TimeCode, and setTimeCode writes
 * zero-padded numbers back into the fields. Each field gets a focus listener and an editor action
 * listener that carries its field index, 0 to 3. Hours and frames share one focus listener;
 * minutes and seconds share the other. Package code reaches the fields and context through the
 * static getters.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.obneza.IndexedTimeListener;
import app.pkg.DivUtils;
import ru.syleno.audio.audioeditor.R;
import timecode.TimeCode;
import ui.controls.TimeChangeListener;

public class TimeCodeEditText extends LinearLayout
{

    public static final int DEFAULT_OFFSET = 0;

    private EditText hourEdit;
    private EditText minuteEdit;
    private EditText secondEdit;
    private EditText frameEdit;

    protected TimeChangeListener listener;

    private Context context;

    private float density;
    private Paint paint;

    static Context getHostContext(TimeCodeEditText editText)
    {
        return editText.context;
    }

    public TimeCodeEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        density = getResources().getDisplayMetrics().density;

        this.context = context;

        paint = new Paint();
        paint.setColor(DivUtils.getColorCompat(getResources(), R.color.Edit));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        setOrientation(HORIZONTAL);

        setWillNotDraw(false);

        // Focus listener 0 is shared by the minute and second fields, and listener 1 by the hour
        // and frame fields.
        TimeFieldFocusListener listener1 = new TimeFieldFocusListener(this, 0);
        TimeFieldFocusListener listener2 = new TimeFieldFocusListener(this, 1);

        hourEdit = new EditText(this.context);
        hourEdit.setText("00");
        hourEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A numeric keyboard plus a two-character cap keeps each field to at most two digits.
        hourEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
        hourEdit.setOnFocusChangeListener(listener2);
        hourEdit.setOnEditorActionListener(new TimeFieldActionListener(this, listener2, 0));

        minuteEdit = new EditText(this.context);
        minuteEdit.setText("00");
        minuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        minuteEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
        minuteEdit.setOnFocusChangeListener(listener1);
        minuteEdit.setOnEditorActionListener(new TimeFieldActionListener(this, listener1, 1));

        secondEdit = new EditText(this.context);
        secondEdit.setText("00");
        secondEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        secondEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
        secondEdit.setOnFocusChangeListener(listener1);
        secondEdit.setOnEditorActionListener(new TimeFieldActionListener(this, listener1, 2));

        frameEdit = new EditText(this.context);
        frameEdit.setText("00");
        frameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        frameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
        frameEdit.setOnEditorActionListener(new TimeFieldActionListener(this, listener2, 3));
        frameEdit.setOnFocusChangeListener(listener2);

        hourEdit.setSingleLine();
        hourEdit.setTextColor(0xFFFFFFFF);

        minuteEdit.setSingleLine();
        minuteEdit.setTextColor(0xFFFFFFFF);
        secondEdit.setSingleLine();
        secondEdit.setTextColor(0xFFFFFFFF);
        frameEdit.setSingleLine();
        frameEdit.setTextColor(0xFFFFFFFF);

        TextView d1 = new TextView(context);

        d1.setText(":");
        d1.setTextColor(0xFFFFFFFF);

        TextView d2 = new TextView(context);
        d2.setText(":");
        d2.setTextColor(0xFFFFFFFF);

        TextView d3 = new TextView(context);
        d3.setText(".");
        d3.setTextColor(0xFFFFFFFF);

        addView(hourEdit);
        addView(d1);
        addView(minuteEdit);
        addView(d2);
        addView(secondEdit);
        addView(d3);
        addView(frameEdit);

        float density = getResources().getDisplayMetrics().density;

        setGravity(Gravity.CENTER_VERTICAL);

        for (int c = 0; c < getChildCount(); c++)
        {
            View child = getChildAt(c);
            // addView without params gives LinearLayout.LayoutParams, a MarginLayoutParams
            // subclass, so the cast holds.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // EditText extends TextView, so this branch also matches the fields. The EditText
            // branch after it must run second to reset their margins to 0, which leaves the 2dp
            // gap only after the separators.
            if (child instanceof TextView)
            {
                lp.leftMargin = 0;
                lp.rightMargin = Math.round(2*density);
            }

            if (child instanceof EditText)
            {
                lp.leftMargin = 0;
                lp.rightMargin = 0;
            }

            // Outer margins: 6dp before the first field and 4dp after the last.
            if (c==0)
            {
                lp.leftMargin = Math.round(6*density);
            }

            if (c==getChildCount()-1)
            {
                lp.rightMargin = Math.round(4*density);
            }

            // Zero padding packs the fields tightly; requestLayout makes the margin changes take
            // effect.
            child.setPadding(0, 0, 0, 0);
            requestLayout();
        }
    }

    static Context getContext(TimeCodeEditText text)
    {
        return text.context;
    }

    static EditText getHourEdit(TimeCodeEditText text)
    {
        return text.hourEdit;
    }

    static EditText getMinuteEdit(TimeCodeEditText text)
    {
        return text.minuteEdit;
    }

    static EditText getSecondEdit(TimeCodeEditText text)
    {
        return text.secondEdit;
    }

    static EditText getFrameEdit(TimeCodeEditText text)
    {
        return text.frameEdit;
    }


    public final void setListener(IndexedTimeListener l) { listener = l; }

    public final void setTimeCode(TimeCode tc)
    {
        // A null timecode leaves the fields unchanged; otherwise each part is zero-padded, so 5
        // minutes shows as 05.
        if (tc !=null)
        {
            hourEdit.setText(String.format("%02d", tc.getHours()));
            minuteEdit.setText(String.format("%02d", tc.getMinutes()));
            secondEdit.setText(String.format("%02d", tc.getSeconds()));
            frameEdit.setText(String.format("%02d", tc.getFrames()));
        }
    }

    public final TimeCode getTimeCode()
    {
        // Parses the joined field text as typed, so empty or one-digit fields are passed straight
        // to the TimeCode constructor.
        TimeCode tc = new TimeCode(this.toString());
        return tc;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        if (isEnabled())
        {
            paint.setAlpha(255);
        }
        else
        {
            // A disabled control draws its background at alpha 40 of 255, the same fade
            // AccordionHeader uses.
            paint.setAlpha(40);
        }

        // Corners use a 5dp radius; the background is painted before super.onDraw.
        canvas.drawRoundRect(0,0,getWidth(), getHeight(),density*5, density*5, paint);
        super.onDraw(canvas);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void setEnabled(boolean v)
    {
        super.setEnabled(v);
        // The fields are enabled one by one, since the layout's own enabled state does not reach
        // its children.
        hourEdit.setEnabled(v);
        minuteEdit.setEnabled(v);
        secondEdit.setEnabled(v);
        frameEdit.setEnabled(v);
    }

    @Override
    public final String toString()
    {
        String h, m, s, f;

        h = hourEdit.getText().toString();
        m = minuteEdit.getText().toString();
        s = secondEdit.getText().toString();
        f = frameEdit.getText().toString();

        // Fields 01, 02, 03 and 04 give 01:02:03.04, the form getTimeCode parses.
        return h+":"+m+":"+s+"."+f;
    }
}
