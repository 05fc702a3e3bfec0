/*
 * Scrollable black panel whose only child is a vertical, full-width LinearLayout with a small
 * padding, so subclasses can stack rows in contentLayout and let the view scroll them.
 */
package ru.syleno.audio.audioeditor.controls.tools.filexplorers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;

public class DetailListView<T> extends NestedScrollView {

	private Context context;
	/**
	 * Holds every row; it is added once in the constructor because a NestedScrollView accepts only
	 * one direct child, so rows must go in here and not into the scroll view itself.
	 */
	protected LinearLayout contentLayout;
	
	private static final int BACKGROUND_COLOR = Color.parseColor("#a0000000");
	
	public DetailListView(Context baseContext, AttributeSet attrs) {
		super(baseContext, attrs);
		new ArrayList<T>();
		this.context = baseContext;
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(contentLayout);
		
		// Converts 2 dp to pixels and rounds; at density 3.0 this gives p = 6 px on each side.
		int p = Math.round(2.0f * context.getResources().getDisplayMetrics().density);
		contentLayout.setPadding(p, p, p, p);
		this.setBackgroundColor(Color.BLACK);
	}
	
	@Override
	protected final void onOverScrolled(int left, int top, boolean up, boolean scrolled) {
		super.onOverScrolled(left, top, up, scrolled);
	}
	
}
