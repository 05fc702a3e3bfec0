/*
 * A horizontal tab bar view. It lays out tab titles from left to right, draws each tab from three
 * slices of a bitmap, and on a tap selects the tab and swaps its content into the container. The
 * tab list, the selected and pressed indices, density and bitmaps all live in TabContainer and are
 * read through its static accessors. layoutTabs writes each TabItem's bounds, and tabAt, onDraw
 * and onMeasure read them, so layoutTabs must run again whenever tabs are added or the selection
 * changes. The constructor posts a task that performs a relayout and redraw later.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final class TabStrip extends View {

	private float edgePadding;
	private float gap;
	private float textSize;
	private Paint selectedPaint;
	private Paint textPaint;

	final TabContainer owner;

	public TabStrip(final TabContainer container, final Context context) {
		super(context);
		owner = container;
		edgePadding = TabContainer.getDensity(container) * 6;
		gap = TabContainer.getDensity(container) * 10;
		textSize = TabContainer.getDensity(container) * 16;

		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setTextSize(textSize);
		selectedPaint.setColor(Color.parseColor("#555555"));
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.parseColor("#dddddd"));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The bitmaps are loaded before any draw, because onDraw uses them for every tab.
		TabContainer.loadBitmaps(container);
		post(new TabStripRefreshTask(this));
	}

	static void relayout(TabStrip a) {
		a.layoutTabs();
	}

	/**
	 * Each tab starts at currentX and spans gap + title width + gap; the next tab starts 1 dp
	 * after it ends. At density 1, with edgePadding 6, gap 10 and a 40 px title, tab 0 covers [6,
	 * 66] and tab 1 starts at 67. The selected title is measured with the bold paint, so selecting
	 * a tab can widen it and shift every tab after it. The return value is the end position.
	 */
	private float layoutTabs() {
		float currentX = edgePadding;
		for (int i = 0; i < TabContainer.getTabs(owner).size(); i++) {
			TabItem tab = (TabItem) TabContainer.getTabs(owner).get(i);
			TabItem.getBounds(tab)[0] = currentX;
			currentX += gap;
			float width = textPaint.measureText(TabItem.getTitle(tab));
			if (i == TabContainer.getSelectedIndex(owner)) {
				width = selectedPaint.measureText(TabItem.getTitle(tab));
			}
			currentX = gap + width + currentX;
			TabItem.getBounds(tab)[1] = currentX;
			currentX += TabContainer.getDensity(owner);
		}
		return (currentX);
	}

	/**
	 * Returns the first tab whose right edge is at least x. With bounds [6, 66] and [67, 127], x =
	 * 70 passes 66 and stops at 127, returning 1; x = 66 returns 0. An x left of edgePadding, or
	 * beyond the last tab, returns the current selection, and so does any x when there are no
	 * tabs.
	 */
	private int tabAt(int x) {
		if (x < edgePadding) {
			return (TabContainer.getSelectedIndex(owner));
		}
		float currentX = 0;
		int i = 0;
		while (currentX < x) {
			if (i >= TabContainer.getTabs(owner).size()) {
				return (TabContainer.getSelectedIndex(owner));
			}
			currentX = TabItem.getBounds((TabItem) TabContainer.getTabs(owner).get(i))[1];
			i++;
		}
		return (i - 1);
	}

	/**
	 * The index is not range-checked here, and the relayout is required because the bold width of
	 * the new selection changes the bounds.
	 */
	public final void selectTab(int i) {
		TabContainer.setSelectedIndex(owner, i);
		layoutTabs();
		invalidate();
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		for (int i = 0; i < TabContainer.getTabs(owner).size(); ++i) {
			TabItem tab = (TabItem) TabContainer.getTabs(owner).get(i);
			Bitmap source = TabContainer.getTabPressedBitmap();
			Paint pp = textPaint;
			// Unselected tabs are drawn 2 dp lower than the selected one, so the selected tab
			// looks raised.
			float tt = 2 * TabContainer.getDensity(owner);
			if (i == TabContainer.getSelectedIndex(owner)) {
				// The selected tab takes priority over the pressed one, so pressing the already
				// selected tab shows no hover image.
				source = TabContainer.getTabNormalBitmap();
				pp = selectedPaint;
				tt = 0f;
			} else if (i == TabContainer.getPressedIndex(owner)) {
				source = TabContainer.getTabHoverBitmap();
				pp = textPaint;
			}
			// The left cap copies the first source columns into a 2 dp strip. The middle copies
			// one source column, stretched to fill the tab, and the right cap copies the last
			// columns into a 2 dp strip. Each slice reaches from tt down to the bottom of the
			// canvas.
			canvas.drawBitmap(source, new Rect(0, 0, 3, source.getHeight() - 1), new RectF(TabItem.getBounds(tab)[0], tt,
					TabItem.getBounds(tab)[0] + 2 * TabContainer.getDensity(owner), canvas.getHeight()), null);
			canvas.drawBitmap(source, new Rect(2, 0, 3, source.getHeight() - 1), new RectF(TabItem.getBounds(tab)[0]
					+ 2 * TabContainer.getDensity(owner), tt, TabItem.getBounds(tab)[1] - 2 * TabContainer.getDensity(owner),
					canvas.getHeight()), null);
			canvas.drawBitmap(source, new Rect(source.getWidth() - 3, 0, source.getWidth() - 1,
					source.getHeight() - 1), new RectF(TabItem.getBounds(tab)[1] - 2 * TabContainer.getDensity(owner), tt,
					TabItem.getBounds(tab)[1], canvas.getHeight()), null);
			// The title is centred between the tab's left and right bounds, and the text align is
			// set again on each pass.
			float xx = (TabItem.getBounds(tab)[0] + TabItem.getBounds(tab)[1]) / 2;
			pp.setTextAlign(Paint.Align.CENTER);
			// The baseline sits at 3 dp plus the text size below the tab's top, so raised and
			// lowered tabs keep their text at the same offset inside the tab.
			canvas.drawText(TabItem.getTitle(tab), xx, 3 * TabContainer.getDensity(owner) + textSize + tt, pp);
		}

	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getMeasuredHeight();
		TabContainer.getDensity(owner);
		// Bounds are recomputed before the last tab's right edge is read below.
		layoutTabs();

		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);

		// When the parent offers less width than the tabs need, the strip claims the full tab
		// width; a 300 px spec with a last right edge of 420.7 measures 420 px wide. The height is
		// always the spec size.
		if (TabContainer.getTabs(owner).size() > 0
				&& newWidth < TabItem.getBounds((TabItem) TabContainer.getTabs(owner).get(TabContainer.getTabs(owner).size() - 1))[1]) {
			newWidth = (int) TabItem.getBounds((TabItem) TabContainer.getTabs(owner).get(TabContainer.getTabs(owner).size() - 1))[1];
		}
		setMeasuredDimension(newWidth, newHeight);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent e) {
		int action = e.getAction();
		switch (action) {
			// On release, the tab under the finger is selected even if it differs from the tab
			// pressed on DOWN, and its content is shown before the hover highlight is cleared.
			case MotionEvent.ACTION_UP : {
				int selectedTabIndex = tabAt((int) e.getX());
				selectTab(selectedTabIndex);
				showSelectedContent();
				TabContainer.setPressedIndex(owner, -1);
				invalidate();
				return (true);
			}
			// Returning true on DOWN is what lets this view receive the matching UP.
			case MotionEvent.ACTION_DOWN : {
				TabContainer.setPressedIndex(owner, tabAt((int) e.getX()));
				invalidate();
				return (true);
			}
			// CANCEL clears the hover highlight but falls through to return false.
			case MotionEvent.ACTION_CANCEL : {
				TabContainer.setPressedIndex(owner, -1);
				invalidate();
				break;
			}
		}
		return (false);
	}

	/**
	 * The tab is appended at the end with an empty {left, right} array that layoutTabs fills.
	 * Adding a tab changes neither the selection nor the displayed content.
	 */
	public final TabItem addTab(final ViewGroup view, final String title) {
		TabItem item = new TabItem(new float[2], title);
		TabContainer.getTabs(owner).add(item);
		item.setTabView(view);
		layoutTabs();
		invalidate();
		return (item);
	}

	public final void showSelectedContent() {
		// Nothing happens when there is no listener or there are no tabs. Otherwise the listener
		// must be a TabContainerCallback, because it is cast to one below.
		if (TabContainer.getListener(owner) != null && TabContainer.getTabs(owner).size() > 0) {
			TabItem tab = (TabItem) TabContainer.getTabs(owner).get(TabContainer.getSelectedIndex(owner));
			TabContainer.getSelectedIndex(owner);
			TabItem.getTitle((TabItem) TabContainer.getTabs(owner).get(TabContainer.getSelectedIndex(owner)));

			final TabContainerCallback callback2 = ((TabContainerCallback) TabContainer.getListener(owner));
			// Remove the previously shown tab content
			if (callback2.container.getChildCount() > 1) {
				callback2.container.removeViewAt(callback2.container.getChildCount()
						- 1);
			}

			View target = (View) tab.getTabView();
			// A selected tab with no view still has the old content removed, which leaves the
			// content area empty.
			if (target != null) {

				// The view is added with LinearLayout params. These extend MarginLayoutParams,
				// which is why the cast below works and the margins can be set after adding.
				callback2.container.addView(target, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
				p2.leftMargin = TabContainer.getTabPadding(callback2.container);
				p2.rightMargin = TabContainer.getTabPadding(callback2.container);
				p2.topMargin = TabContainer.getTabPadding(callback2.container);
				p2.bottomMargin = TabContainer.getTabPadding(callback2.container);
				// A new layout is requested because the margins changed after addView.
				callback2.container.requestLayout();
			}
		}
	}
}
