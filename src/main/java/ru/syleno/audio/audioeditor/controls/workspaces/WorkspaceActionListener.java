/*
 * Routes clicks from many buttons to static handlers on FilenamePatternEditor, so each button
 * needs just one listener built with the editor and a number. The number is fixed at construction,
 * and onClick passes the stored editor to the handler that number selects.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

// Один слушатель на несколько кнопок: действие выбирается по actionId.
public final class WorkspaceActionListener implements View.OnClickListener {
    /**
     * Values 0 to 24 pick handleAction0 to handleAction24 with the same number; any other value,
     * including negatives, goes to handleOtherAction.
     */
    public final int actionId;
    /**
     * Passed unchanged to whichever handler runs; the listener holds no other state.
     */
    public final FilenamePatternEditor owner;

    public WorkspaceActionListener(FilenamePatternEditor owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right after its call, so exactly one handler runs per click, and the
        // clicked view is never passed on.
        switch (actionId) {
            case 0:
                FilenamePatternEditor.handleAction0(owner);
                return;
            case 1:
                FilenamePatternEditor.handleAction1(owner);
                return;
            case 2:
                FilenamePatternEditor.handleAction2(owner);
                return;
            case 3:
                FilenamePatternEditor.handleAction3(owner);
                return;
            case 4:
                FilenamePatternEditor.handleAction4(owner);
                return;
            case 5:
                FilenamePatternEditor.handleAction5(owner);
                return;
            case 6:
                FilenamePatternEditor.handleAction6(owner);
                return;
            case 7:
                FilenamePatternEditor.handleAction7(owner);
                return;
            case 8:
                FilenamePatternEditor.handleAction8(owner);
                return;
            case 9:
                FilenamePatternEditor.handleAction9(owner);
                return;
            case 10:
                FilenamePatternEditor.handleAction10(owner);
                return;
            case 11:
                FilenamePatternEditor.handleAction11(owner);
                return;
            case 12:
                FilenamePatternEditor.handleAction12(owner);
                return;
            case 13:
                FilenamePatternEditor.handleAction13(owner);
                return;
            case 14:
                FilenamePatternEditor.handleAction14(owner);
                return;
            case 15:
                FilenamePatternEditor.handleAction15(owner);
                return;
            case 16:
                FilenamePatternEditor.handleAction16(owner);
                return;
            case 17:
                FilenamePatternEditor.handleAction17(owner);
                return;
            case 18:
                FilenamePatternEditor.handleAction18(owner);
                return;
            case 19:
                FilenamePatternEditor.handleAction19(owner);
                return;
            case 20:
                FilenamePatternEditor.handleAction20(owner);
                return;
            case 21:
                FilenamePatternEditor.handleAction21(owner);
                return;
            case 22:
                FilenamePatternEditor.handleAction22(owner);
                return;
            case 23:
                FilenamePatternEditor.handleAction23(owner);
                return;
            case 24:
                FilenamePatternEditor.handleAction24(owner);
                return;
            default:
                FilenamePatternEditor.handleOtherAction(owner);
                return;
        }
    }
}
