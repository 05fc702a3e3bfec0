/*
 * Timer task that moves work onto the editor host's handler thread: kind 0, the one-shot poll,
 * posts WorkspaceTask code 3, and any other kind posts code 4. The owner's parent must be a
 * PlaybackStateListener.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.TimerTask;

final class PositionTimerTask extends TimerTask {
	
	final ConversionCallback owner;
	public final int kind;

	
	public PositionTimerTask(ConversionCallback owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
		switch(kind){
		case 0:	 
			EditorWorkspace.getHost(((PlaybackStateListener)(this.owner).parent).owner).getHandler().post(new WorkspaceTask(3, this));
			break;
		default:			
			EditorWorkspace.getHost(((PlaybackStateListener)(this.owner).parent).owner).getHandler().post(new WorkspaceTask(4, this));
			break;
		}
	}
}
