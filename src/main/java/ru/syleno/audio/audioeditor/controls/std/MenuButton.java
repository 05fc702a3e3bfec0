/*
 * Draws a small drop-down control with text at the left, a filled downward triangle at the right
 * and a thin bitmap strip just left of the triangle, all dimmed while the view is disabled. In the
 * constructor, one PopupWindow holding a ScrollView that wraps a ChipGroup is handed, with this
 * button, both to the list's MenuPopupListener and to the MenuDropdownClickListener that receives
 * clicks. A touch ending in ACTION_UP reaches that click listener through callOnClick. Package
 * classes read the list and set the selected index through the static accessors.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import app.selector.ChipGroup;
import ru.syleno.audio.audioeditor.R;

import java.util.ArrayList;

/**
 * Специальная кнопка, которая позволяет выбрать один из вариантов из выпадающего списка
 */
public class MenuButton extends View
{

	/**
	 * Bounds of the letter "A" in textPaint, rebuilt on every measure; onDraw uses its height to
	 * centre the text baseline vertically.
	 */
	private Rect textBounds;
	private float density;
	private Paint textPaint;
	private Paint arrowPaint;
	private float textSize;
	private int textColor;
	private float padding;
	/**
	 * Shared by every instance and decoded only once, by the first button constructed.
	 */
	private static Bitmap arrowBitmap;
	/**
	 * When true, an unconstrained width measure adds height minus padding to the width.
	 */
	private boolean alignRight = true;
		
	public MenuButton(Context context, AttributeSet attr)
	{
		super(context, attr);

		density = this.getResources().getDisplayMetrics().density;
		// Sizes are kept in pixels: at density 2 the text is 28 px and the padding 16 px.
		textSize = 14 * density;
		textColor = Color.BLACK;
		padding = 8 * density;

		setBackgroundResource(R.drawable.button_small);
		
		setClickable(true);
		
		if (arrowBitmap==null)
		{
			arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.combo_arrow);
		}
		
		//Создание всплывающего списка
		PopupWindow popup = new PopupWindow(this.getContext());
		//Всплывающее окно имеет панель прокрутки
		ScrollView scroller = new ScrollView(this.getContext());
		//Создание списка значений
		list = new ChipGroup(this.getContext());
		
		scroller.addView(list);
		
		//Добавление в элемент управления
		popup.setContentView(scroller);
		//При закрытии по внешной области произойдёт закрытие списка
		popup.setOutsideTouchable(true);
		//Слушатель нажатий
		list.setListener(new MenuPopupListener(this, popup));
		
		//Открытие списка при нажатии всей кнопки
		setOnClickListener(new MenuDropdownClickListener(this, popup));	
	}
	
	private ChipGroup list;
	
	private ArrayList items = new ArrayList(); 
	private int selectedIndex = 0;

	/**
	 * Static so package classes can reach the list of a given button without a public getter.
	 */
	static ChipGroup getList(MenuButton button) {
		return button.list;
	}

	static void setSelectedIndex(MenuButton button, int index) {
		button.selectedIndex = index;
	}
	
	public final void updateSelectedItem()
	{
		int index = selectedIndex;
		if (index>=0 && index<items.size()) 
		{
			items.get(selectedIndex);
			throw null;
		}
	}

	@Override
	protected final void onDraw(Canvas p1)
	{
		if (isEnabled())
		{
			isPressed();
		}
		// The triangle is 40% of the view height wide and 70% of that tall. At a 60 px height with
		// 16 px padding it is 24 px by 16.8 px, its top edge sits at y = 21.6 so it is centred,
		// and its right corner is 16 px from the right edge.
		float size = p1.getHeight() * 0.4f;
		float height = size * 0.7f;

		if (isEnabled())
		{
			// arrowPaint, textPaint and textBounds are created in onMeasure, and this method uses them.
			arrowPaint.setAlpha(255);
		} else {
			arrowPaint.setAlpha(100);
		}

		Path path = new Path();
		float centerX = p1.getWidth() - padding - size;
		float centerY = (p1.getHeight() - height) / 2;
		path.moveTo(centerX, centerY);
		path.rLineTo(size, 0);
		path.rLineTo(-size / 2, height);
		path.lineTo(centerX, centerY);
		p1.drawPath(path, arrowPaint);

		// The strip is 3 px wide, with its right edge half a padding left of the triangle. It
		// spans from 4 dp below the top to 4 dp above the bottom.
		centerX = centerX - padding / 2 - 3;
		centerY = 4 * density; 
		p1.drawBitmap(arrowBitmap, null, new RectF(centerX, centerY, centerX +3, p1.getHeight()-centerY), null);
		
		float textStart = padding;
		if (isEnabled())
		{
			textPaint.setAlpha(255);
		} else {
			textPaint.setAlpha(100);
		}
		// Text is drawn from its baseline, so adding half the capital-letter height to the
		// vertical centre leaves capitals centred.
		float textY = p1.getHeight() / 2.0f + textBounds.height() / 2.0f;
		updateSelectedItem();
		p1.drawText("" , textStart, textY, textPaint);
	}

	@Override
	protected final void onMeasure(int p1, int p2)
	{
		super.onMeasure(p1, p2);
		int height = MeasureSpec.getSize(p2);
		int width = MeasureSpec.getSize(p1);
		// Any mode other than EXACTLY, including AT_MOST, yields a fixed 30 dp height.
		if (MeasureSpec.getMode(p2) != MeasureSpec.EXACTLY)
		{
			height = (int)(density * 30);
		}
		// Both paints are created lazily and only once, while textBounds below is remade on each
		// pass.
		if (textPaint==null)
		{
			textPaint = new Paint();
			textPaint.setColor(textColor);
			textPaint.setTextSize(textSize);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setAntiAlias(true);
		}
		if (arrowPaint==null)
		{
			arrowPaint = new Paint();
			arrowPaint.setAntiAlias(true);
			arrowPaint.setStyle(Paint.Style.FILL);
			arrowPaint.setColor(Color.BLACK);
		}
		textBounds = new Rect();
		textPaint.getTextBounds("A", 0, 1, textBounds);
		if (MeasureSpec.getMode(p1) != MeasureSpec.EXACTLY)
		{
			updateSelectedItem();
			// At density 2 (padding 16, height 60) this is the text width plus 40 + 3 + 24 px,
			// covering the side padding, strip and triangle. alignRight then adds 60 - 16 = 44 px
			// more.
			width = (int)(textPaint.measureText("") + padding*2.5f + 3 + height * 0.4f);
			
			if (alignRight)
				width = (int)(height - padding + width);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent p1)
	{
		switch (p1.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A disabled button still consumes the down event, so the rest of the gesture
				// comes here, but it is never shown pressed.
				if (!isEnabled())
					return true;
				setPressed(true);
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				invalidate();
				// Cancel is the only action that reports the event unhandled.
				return false;
			case MotionEvent.ACTION_UP:
				if (!isEnabled())
					return true;
				setPressed(false);
				invalidate();
				// callOnClick hands the finished tap to the click listener set in the constructor.
				callOnClick();
				break;
		}
		return true;
	}
}
