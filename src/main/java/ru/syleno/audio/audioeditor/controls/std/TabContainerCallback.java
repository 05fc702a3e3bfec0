/*
 * Implements TabListener only to carry the TabContainer into which TabStrip inserts tab content.
 */
package ru.syleno.audio.audioeditor.controls.std;

import ui.controls.TabListener;

final class TabContainerCallback implements TabListener{
	
	final TabContainer container;

	TabContainerCallback(TabContainer container) {
		this.container=container;
	}
}
