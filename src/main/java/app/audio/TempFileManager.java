/*
 * Hands out paths under the app's internal files directory and records each File.
 * deleteCreatedFiles removes the files that exist and then clears the whole list.
 */
package app.audio;

import java.io.File;
import java.util.ArrayList;

public final class TempFileManager {
    private ArrayList createdFiles;

    public TempFileManager(WorkspaceManager manager) {
        this.createdFiles = new ArrayList();
        // Registers a PlaybackTask of kind 1 for this manager as a pending action on the
        // workspace.
        manager.addPendingAction(new PlaybackTask(1, this));
    }

    public final String createFile(String name) {
        // Only the path is recorded; no file is created here. A repeated name is recorded twice.
        File file = new File(WorkspaceManager.getHostContext().getFilesDir().getPath() + "/" + name);
        this.createdFiles.add(file);
        return file.getPath();
    }

    public final void deleteCreatedFiles() {
        int i = 0;
        while (i < this.createdFiles.size()) {
            if (((File) this.createdFiles.get(i)).exists()) {
                ((File) this.createdFiles.get(i)).delete();
            }
            ++i;
        }
        this.createdFiles.clear();
    }
}
