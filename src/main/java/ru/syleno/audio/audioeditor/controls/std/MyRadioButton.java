/*
 * Builds a radio button from a CircleRadioView and a text label in a horizontal LinearLayout. One
 * ToggleTouchListener in mode 1 is attached to the circle, the label and the layout itself. The
 * choice is exclusive through setChecked: checking one button unchecks every other MyRadioButton
 * that is a direct child of the same parent, so buttons form a group by sharing a parent. Each
 * setChecked call reports to that button's own listener, and getRadioView gives package classes
 * the circle view.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

//Радиокнопки
public class MyRadioButton extends LinearLayout
{
	private Context context;
	private float density;
	private TextView label;
	private CircleRadioView radioButton;
	
	//Добавлет на кнопку дополнительно надпись и так далее
	public MyRadioButton(Context ctx, AttributeSet attr)
	{
		super(ctx, attr);
		
		context = ctx;
		
		// Cleared so that this layout's onDraw runs and can sync the label's enabled state.
		this.setWillNotDraw(false);
		
		this.setOrientation(HORIZONTAL);
		
		density = context.getResources().getDisplayMetrics().density;
		
		label = new TextView(context);
		label.setTextColor(Color.BLACK);
		label.setTextSize(16);
		label.setText("New RadioButton");
		
		radioButton = new CircleRadioView(context);
		
		addView(radioButton);
		addView(label);
		
		// Valid only after addView, which gave the label LinearLayout parameters that extend
		// MarginLayoutParams.
		ViewGroup.MarginLayoutParams lbParams = (ViewGroup.MarginLayoutParams)label.getLayoutParams();
		//Позиция надписи
		lbParams.leftMargin = Math.round(density * 4);
		lbParams.rightMargin = Math.round(density * 6);
		
		label.requestLayout();
	
		setGravity(Gravity.CENTER_VERTICAL);	
		
		//Относится сразу к всей радиокнопке, включая кнопку и надпись
		ToggleTouchListener listener = new ToggleTouchListener(this, 1);
		
		label.setOnTouchListener(listener);
		radioButton.setOnTouchListener(listener);
		
		this.setOnTouchListener(listener);
		
		this.invalidate();
		radioButton.invalidate();
		
		//Надпись
		String text = attr.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		
		if (text!=null)
			label.setText(text);
		
	}
	
	//Выбрана или нет
	public final boolean isChecked()
	{
		return CircleRadioView.isChecked(radioButton);
	}

	//Отметить какую-либо кнопку
	public final void setChecked(boolean p1)
	{

		//Входящее значение
		radioButton.setChecked(p1);
		radioButton.invalidate();
		
		//Выключение выбора у всех остальных радиокнопок
		if (p1 == true)
		{
			// The parent must be an attached ViewGroup, and only its direct children are scanned.
			// With A, B and C under one parent, A.setChecked(true) calls setChecked(false) on B
			// and then on C, and each of them notifies its own listener with false. Only after
			// that does A's listener hear true. The false calls do not scan again, so the calls
			// cannot loop.
			for (int i = 0; i < ((ViewGroup)this.getParent()).getChildCount(); i++)
			{
				View k = ((ViewGroup)this.getParent()).getChildAt(i);
				if (k instanceof MyRadioButton)
				{
					if (k != this)
					{
						((MyRadioButton)k).setChecked(false);
					}
				}
			}
		}
		//Уведомление слушателя, если он задан
		if (checkedListener != null)
		{
			// Called on every setChecked, including false, with null as the button.
			checkedListener.onCheckedChanged(null, isChecked());
		}
	}
	
	private CompoundButton.OnCheckedChangeListener checkedListener;
	//Слушатель изменения состояния
	public final void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkedListener = listener;
	}
	
	//Текст
	public final void setText(String text)
	{
		if (label!=null)
		{
			label.setText(text);
		}
	}
	
	@Override
	protected final void onDraw(Canvas p1)
	{
		super.onDraw(p1);
		label.setEnabled(isEnabled());
		label.invalidate();
	}

	@Override
	public final void setEnabled(boolean p1)
	{
		super.setEnabled(p1);
		
		radioButton.setEnabled(p1);
		
		if (p1 == true)
			label.setAlpha(1f);
		else
			label.setAlpha(0.5f);
		
		label.setEnabled(p1);
		radioButton.setEnabled(p1);
		
		invalidate();
		radioButton.invalidate();
		label.invalidate();
	}

	
	static CircleRadioView getRadioView(MyRadioButton button) {
		return button.radioButton;
	}
}
