/*
 * Dialog click listener that takes one Runnable from a map keyed by DialogResult and runs it. The
 * key is chosen by the kind fixed at construction rather than by the button clicked. Kinds 1 and 6
 * run OK, 0 and 4 run NO, 2 and 5 run CANCEL, and 3 or any other value runs YES. Nothing happens
 * when the map is null or has no entry for that key.
 */
package app.audio;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

final class DialogButtonListener implements DialogInterface.OnClickListener {


    /**
     * Raw map from DialogResult to Runnable; values are cast on use, so a value that is not a
     * Runnable throws ClassCastException.
     */
    final Map actions;

    /**
     * Alone decides which entry a click runs; the which argument is ignored.
     */
    public final int kind;

    /**
     * Keeps the caller's map itself, so entries added later are seen by clicks.
     */
    public DialogButtonListener(HashMap actions, int kind) {
        this.kind = kind;
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // For example, kind 4 fetches NO, and kind 7 falls to default and fetches YES.
        switch(this.kind) {
            default:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.YES)) != null) {
                        action.run();
                    }
                }

                return;
            case 6:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.OK)) != null) {
                        action.run();
                    }
                }

                return;
            case 5:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.CANCEL)) != null) {
                        action.run();
                    }
                }

                return;
            case 4:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.NO)) != null) {
                        action.run();
                    }
                }

                return;
            case 3:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.YES)) != null) {
                        action.run();
                    }
                }

                return;
            case 2:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.CANCEL)) != null) {
                        action.run();
                    }
                }

                return;
            case 1:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.OK)) != null) {
                        action.run();
                    }
                }

                return;
            case 0:


                if (actions != null) {
                    Runnable action;
                    if ((action = (Runnable)actions.get(DialogResult.NO)) != null) {
                        action.run();
                    }
                }

        }
    }
}
