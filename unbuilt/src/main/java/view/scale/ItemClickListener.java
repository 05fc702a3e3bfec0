/*
 * Forwards an adapter item click to BitDepthSettings.handleItemClick with the stored owner, the
 * stored handler and the clicked position; the row view and row id are not passed on.
 */
package view.scale;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

	public final BitDepthSettings  owner;
	public final ModuleInfo handler;

	public ItemClickListener(BitDepthSettings owner, ModuleInfo handler) {

		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public final void onItemClick(AdapterView<?> widget, View view, int index, long id) {

		BitDepthSettings.handleItemClick(owner, handler, index);
	}
}
