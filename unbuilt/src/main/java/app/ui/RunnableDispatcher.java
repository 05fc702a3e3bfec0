package app.ui;

public final class RunnableDispatcher implements Runnable {
    public final PlaylistItemView target;
    public final int mode;

    public RunnableDispatcher(PlaylistItemView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int m = this.mode;
        PlaylistItemView w = this.target;

        switch(m) {
            case 0: PlaylistItemView.dispatchStop(w); break;
            case 1: PlaylistItemView.dispatchRemove(w); break;
            case 2: PlaylistItemView.dispatchEditTags(w); break;
            case 3: PlaylistItemView.dispatchTrim(w); break;
            case 4: PlaylistItemView.dispatchAddEffects(w); break;
            case 5: PlaylistItemView.dispatchRemoveFromList(w); break;
            case 6: PlaylistItemView.dispatchStopPlayback(w); break;
            case 7: PlaylistItemView.dispatchRemoveFromMenu(w); break;

            default: PlaylistItemView.dispatchReset(w); break;
        }
    }
}
