/*
 * One tab's title, its content view, and its horizontal extent in the strip. The extent is stored
 * as {left, right} and filled in by TabStrip's layout pass.
 */
package ru.syleno.audio.audioeditor.controls.std;

import android.view.ViewGroup;

public final class TabItem {
	private String title;
	private float[] bounds;
    private ViewGroup tabView;
	
	TabItem(float[] bounds, String title) {
		this.bounds=bounds;
		this.title=title;
	}
	
	static String getTitle(TabItem i) {
		return i.title;
	}
	
	static float[] getBounds(TabItem i) {
		return i.bounds;
	}

	public final ViewGroup getTabView() {
		return (tabView);
	}

	public final void setTabView(final ViewGroup tabView) {
		this.tabView = tabView;
	}

}
