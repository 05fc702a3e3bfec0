/*
 * One click listener class shared by three targets and chosen by type. A type of 0 forwards to
 * BitDepthSettings, 1 forwards to SoundChannel with the clicked view, and any other value opens
 * PlaylistItemView's action menu.
 */
package view.scale;

import android.view.View;

import app.ui.PlaylistItemView;
import audio.SoundChannel;

public final class ClickListener implements View.OnClickListener {

	public final int    type;
	public final Object payload;

	public ClickListener(int type, Object payload) {

		this.type = type;
		this.payload = payload;
	}

	@Override
	public final void onClick(View widget) {

		switch (type) {
			case 0: {
				// The payload must be of the class this type expects, or the cast throws
				// ClassCastException.
				BitDepthSettings.handleClick((BitDepthSettings)payload);
				break;
			}
			case 1: {
				SoundChannel.onViewClicked((SoundChannel)payload, widget);
				break;
			}
			default: {
				PlaylistItemView.showActionMenu((PlaylistItemView)payload, widget);
				break;
			}
		}
	}
}
