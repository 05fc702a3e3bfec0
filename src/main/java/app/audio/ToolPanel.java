/*
 * Visual panel that can be shown or hidden and exposes its Android View.
 */
package app.audio;

import android.view.View;

public interface ToolPanel {
	
	void show();
	
	void hide();
	
	View getView();
}
