/*
 * Handles clicks for two screens with one listener class, where the kind fixed at construction
 * picks both the action and the type that target must have. Kinds 0 to 3 serve a PresetWorkspace
 * and every other kind serves an AppDirWarningScreen. Applying the effect records a history entry,
 * runs TaskRunnable kind 0 on a new thread, and gives the progress dialog TaskRunnable kind 1,
 * which undoes the latest history entry.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import java.io.IOException;

import app.audio.EffectFactory;
import app.audio.EffectPair;
import app.audio.effect.ParallelEffectRunner;
import app.help.FormatUtils;
import app.help.ResetCallback;

final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; target is cast inside each branch, so a kind paired with the
     * wrong target type fails with ClassCastException only when clicked.
     */
    public final int kind;
    final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    PresetWorkspace workspace = (PresetWorkspace) target;
                    // The name the user types is handled by DetailActionTask kind 4, which
                    // receives this handler.
                    PresetWorkspace.getActivity(workspace).showInputDialog(
                            PresetWorkspace.getResources(workspace).getHeaderLabel(workspace, PresetWorkspace.keySaveValue()),
                            new DetailActionTask(4, this));
                    return;
                }
            case 1:
                {
                    PresetWorkspace workspace = (PresetWorkspace) target;
                    // The message is the localized removal header followed by the selected
                    // preset's name; confirming runs WorkspaceTask kind 7.
                    PresetWorkspace.getActivity(workspace)
                            .showDialog("Remove preset", PresetWorkspace.getResources(workspace).getHeaderLabel(workspace, PresetWorkspace.keyRemoveValue())
                                    + " " + PresetWorkspace.getPresetList(workspace).getSelectedText() + "?", 2, 2,
                            new WorkspaceTask(7, this), null);
                    return;
                }
            case 2:
                {
                    ((PresetWorkspace) target).getClass();
                    FormatUtils.apply();
                    return;
                }
            case 3:
                {
                    PresetWorkspace workspace = (PresetWorkspace) target;
                    // With a reset callback installed, applying only resets through it and
                    // refreshes the current workspace, with no history entry and no background
                    // work.
                    if (PresetWorkspace.getCallback(workspace) != null) {
                        ResetCallback callback = PresetWorkspace.getCallback(workspace);
                        PresetWorkspace.getPresetModel(workspace);
                        PresetWorkspace.getPresetModel(workspace).getDefaultParams2();
                        callback.onReset();
                        PresetWorkspace.getActivity(workspace).refreshCurrentWorkspace();
                    } else {
                        // The runner must be stored before the worker thread starts, because
                        // TaskRunnable kind 0 reads it back from the workspace.
                        PresetWorkspace.setPendingTask(workspace, new ParallelEffectRunner());
                        EffectFactory factory = PresetWorkspace.getPresetModel(workspace);
                        PresetWorkspace.getActivity(workspace).getPresetManager().getClass();
                        // The history entry is recorded before processing; saved ends up false
                        // when the factory returns null or addEntry throws, and it is passed on to
                        // the progress dialog.
                        EffectPair result = factory.create(null, PresetWorkspace.getPresetModel(workspace).getDefaultParams2());
                        boolean saved;
                        if (result != null) {
                            try {
                                saved = PresetWorkspace.getActivity((PresetWorkspace) target).getPresetManager().getHistory().addEntry(result);
                            } catch (IOException e) {
                                e.printStackTrace();
                                saved = false;
                            }
                        } else {
                            saved = false;
                        }
                        new Thread(new TaskRunnable(this, 0)).start();
                        PresetWorkspace.getActivity(workspace)
                                .showProgressDialog(PresetWorkspace.getPendingTask(workspace),
                                        PresetWorkspace.getResources(workspace).getHeaderLabel(workspace, PresetWorkspace.keyRemoveTitleValue())
                                                + " " + PresetWorkspace.getPresetModel(workspace).getName() + "...", null, saved,
                                new TaskRunnable(this, 1));
                    }
                    return;
                }
            default:
                {
                    // Stores knowAboutAppDir as 1 in the host's storage so the warning counts as
                    // seen, then refreshes the workspace.
                    AppDirWarningScreen warningScreen = (AppDirWarningScreen) target;
                    AppDirWarningScreen.checkScreen(warningScreen);
                    AppDirWarningScreen.getHost(warningScreen).getStorage().putValue(warningScreen, "knowAboutAppDir", "1");
                    AppDirWarningScreen.getHost(warningScreen).refreshCurrentWorkspace();
                    return;
                }
        }
    }
}
