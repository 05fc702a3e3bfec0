/*
 * Runnable that calls one action on a PlaylistItemView, chosen by the mode it was built with.
 */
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

        // Modes 0 and 6 both stop playback, and modes 1 and 5 both remove the item from the list;
        // any value outside 0 to 7 falls through to dispatchReset.
        switch(m) {
            case 0: w.dispatchStopPlayback(); break;
            case 1: w.dispatchRemoveFromList(); break;
            case 2: w.dispatchEditTags(); break;
            case 3: w.dispatchTrim(); break;
            case 4: w.dispatchAddEffects(); break;
            case 5: w.dispatchRemoveFromList(); break;
            case 6: w.dispatchStopPlayback(); break;
            case 7: w.dispatchRemoveFromMenu(); break;

            default: w.dispatchReset(); break;
        }
    }
}
