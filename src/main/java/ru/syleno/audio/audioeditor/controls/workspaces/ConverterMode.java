/*
 * Holds the service that converts a queue of audio files in the background. addTask queues a file
 * with status 2. runQueue then chains one runnable per file in list order, runs the chain on a new
 * thread, and ends it with batchEnded and a closing runnable. startTask converts one file, and
 * finishStage turns the stage's end state into the file's final status code. Overall progress is
 * kept in progress, which refreshState rebuilds from currentIndex and getTaskProgress, while a
 * Timer polls status every two seconds. setWorkspace supplies the host, the notification icon and
 * the wake lock that runQueue holds; cancelAll and release stop a batch that is running.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;


import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.settings.EncodingTask;
import app.audio3.AudioDecoder;
import app.audio3.TrackInfo;
import app.audio3.TranscodeTask;
import processing.Converter;
import processing.ProcessState;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;

// The converter's namespace: its conversion service is the nested TaskManager. (The older
// converter screen that bore this name waits with the other old twins under
// ru/syleno/audio/audioconverter/controls/workspaces/ConverterMode.java.)
public final class ConverterMode {

    /**
     * The conversion service, bound by ConverterWorkspace and run in the foreground while it
     * converts. Row status codes: 2 waiting, 3 decoding, 4 effects, 5 encoding, 6 converting in
     * one stage, 7 done, 8 failed, 10 stopped.
     */
    public static final class TaskManager extends Service implements Converter {
        /**
         * Shared by every instance, so the launcher icon is decoded and scaled only once, by the
         * first setWorkspace call.
         */
        static Bitmap icon;
        /**
         * Overall percent for the whole batch, from 0 to 100; runQueue resets it to 0 and
         * refreshState recomputes it.
         */
        int progress;
        WorkspaceManager host;
        NotificationController notifier;
        /**
         * Moves from NOT_STARTED to IN_PROCESS in runQueue, to STOPPING in cancelAll, and then to
         * STOPPED or DONE in batchEnded.
         */
        ProcessState state = ProcessState.NOT_STARTED;
        ArrayList<FileEntry> tasks = new ArrayList<>();
        /**
         * Index in tasks of the file being converted; it is -1 between batches.
         */
        private int currentIndex = -1;
        /**
         * Set by finishStage when a file ends in ERROR, and cleared again at the start of each
         * runQueue.
         */
        private boolean failed;
        private boolean waiting;
        /**
         * Guarded by synchronizing on the list itself, since postCallback may be called from any
         * thread.
         */
        private final List<Runnable> postponed = new ArrayList<>();
        /**
         * Created once by setWorkspace, held while a batch runs, and let go in release.
         */
        private PowerManager.WakeLock wakeLock;
        private Timer timer;
        public int threadCount = 1;
        private IBinder binder = new TaskManagerBinder(this);

        public TaskManager() {
            super();
        }

        /**
         * The static accessors below give other classes the manager's fields; some pairs, such as
         * getTasks and getItems, read the same field.
         */
        public static ArrayList<FileEntry> getTasks(TaskManager manager) {
            return manager.tasks;
        }

        public static ArrayList<FileEntry> getItems(TaskManager manager) {
            return manager.tasks;
        }

        public static ProcessState getState(TaskManager manager) {
            return manager.state;
        }

        public static ProcessState getStateOf(TaskManager manager) {
            // Tolerates a service that is not bound yet by reporting NOT_STARTED for null.
            return manager != null ? manager.state : ProcessState.NOT_STARTED;
        }

        public static void setProgress(TaskManager manager, int progress) {
            manager.progress = progress;
        }

        // True when a file of the batch failed; the end notification then says so
        public static boolean isPaused(TaskManager manager) {
            return manager.failed;
        }

        public static boolean isWaiting(TaskManager manager) {
            return manager.waiting;
        }

        public static boolean isCancelled(TaskManager manager) {
            // STOPPING counts as cancelled too, so work in progress sees the stop before
            // batchEnded turns it into STOPPED.
            return manager.state == ProcessState.STOPPING || manager.state == ProcessState.STOPPED;
        }

        public static NotificationController getNotifier(TaskManager manager) {
            return manager.notifier;
        }

        public static NotificationController getReporter(TaskManager manager) {
            return manager.notifier;
        }

        public static PowerManager.WakeLock getWakeLock(TaskManager manager) {
            return manager.wakeLock;
        }

        public static WorkspaceManager getHost(TaskManager manager) {
            return manager.host;
        }

        public static WorkspaceManager getWorkspaceManager(TaskManager manager) {
            return manager.host;
        }

        public static Bitmap getLargeIcon() {
            return icon;
        }

        public static int getIndex(TaskManager manager) {
            return manager.currentIndex;
        }

        public static int getPosition(TaskManager manager) {
            return manager.progress;
        }

        public static void setPosition(TaskManager manager, int position) {
            manager.progress = position;
        }

        // Overall progress: the finished files plus the share of the current one
        public static void refreshState(TaskManager manager) {
            // With 4 files, index 1 and the current file at 50, the result is (1·100 + 50) / 4 =
            // 37; it is left unchanged when no file is current.
            int count = manager.tasks.size();
            int index = manager.currentIndex;
            if (count > 0 && index >= 0 && index < count) {
                manager.progress = (index * 100 + manager.getTaskProgress(index)) / count;
            }
        }

        public static void postCallback(TaskManager manager, Runnable callback) {
            synchronized (manager.postponed) {
                manager.postponed.add(callback);
            }
        }

        // Starts the queue again for the files that were added while it ran
        public static void startProcessing(TaskManager manager) {
            manager.runQueue();
        }

        public final void setWorkspace(WorkspaceManager host) {
            this.host = host;
            float density = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density;
            // Scaled to 64 dp square, so with a density of 2.0 the bitmap is 128 by 128 pixels; a
            // failed decode leaves the icon null.
            if (icon == null) {
                icon = BitmapFactory.decodeResource(WorkspaceManager.getHostContext().getResources(), R.mipmap.ic_launcher);
                if (icon != null) {
                    icon = Bitmap.createScaledBitmap(icon, Math.round(64.0F * density), Math.round(64.0F * density), true);
                }
            }
            if (wakeLock == null) {
                // Wake lock level 1 is a partial wake lock, which keeps the CPU running with the
                // screen off while files convert.
                wakeLock = ((PowerManager) WorkspaceManager.getHostContext().getSystemService("power"))
                        .newWakeLock(1, StringDecoder.decode(new byte[]{}));
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }

        public final FileEntry addTask(Uri uri, int stream, String name) {
            FileEntry entry = new FileEntry(uri, stream, name);
            // Status 2 means waiting, which is the only status that startTask converts.
            entry.status = 2;
            // The source's own tags, which name the converted file and are written into it
            TrackInfo info = AudioDecoder.readInfo(uri, stream);
            entry.tagData = info != null ? info.tagInfo : null;
            tasks.add(entry);
            return entry;
        }

        /**
         * Starts the batch on its own thread: every file that is not done is queued again, then
         * each is converted in turn; the end (ConverterTaskRunnable 2) shows the last
         * notification on the UI thread.
         */
        public final void runQueue() {
            // Finished files (status 7) keep their status, so running the queue again converts
            // only what failed, stopped or is new.
            state = ProcessState.IN_PROCESS;
            progress = 0;
            failed = false;
            // Reset every task that has not finished yet
            for (FileEntry task : tasks) {
                if (task.status != 7) {
                    task.status = 2;
                    task.failure = null;
                }
            }

            // Old notifications are cleared first, so the new foreground notification is the only
            // one left for the batch.
            if (notifier != null) {
                notifier.cancelAll();
            }

            notifier = new NotificationController(this);
            startForeground(1, notifier.getNotification());
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            // Any earlier timer is cancelled first, so that only one StatusPollTask polls at a
            // time.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new StatusPollTask(0, this), 0L, 2000L);

            Runnable last = new ConverterTaskRunnable(this, 2);
            Runnable next = () -> {
                batchEnded();
                last.run();
            };
            // The chain is built from the last file back to the first, each runnable wrapping the
            // one after it. The head of the chain is therefore the first file, and the end step,
            // which runs batchEnded and then ConverterTaskRunnable 2, runs last.
            for (int taskIndex = tasks.size() - 1; taskIndex >= 0; --taskIndex) {
                next = new WorkspaceTaskRunnable(this, tasks.get(taskIndex), next);
            }
            new Thread(next).start();
        }

        /**
         * Converts one file: in one stage when it has no edit state, else decoded into a session,
         * trimmed, run through its effects and encoded.
         */
        static void startTask(TaskManager manager, FileEntry task, boolean single) {
            // currentIndex is set even when the file is skipped, so progress follows the walk
            // through the list.
            manager.currentIndex = manager.tasks.indexOf(task);
            // Skips every file once the batch is no longer IN_PROCESS, and skips any file that is
            // done, failed or cancelled.
            if (manager.state != ProcessState.IN_PROCESS || task.status != 2) {
                return;
            }
            task.formatInfo = new TranscodeTask(0);
            try {
                if (task.editState == null) {
                    // Direct conversion without intermediate processing
                    task.status = 6;
                    task.formatInfo.transcode(task.sourceUri, task.sourceMetadata, task.index, task.destinationUri,
                            task.destinationFileName, task.encoder, task.encoderParams, task.tagData, null);
                    finishStage(manager, task, task.formatInfo.getState(), task.formatInfo.getError());
                    return;
                }
                task.status = 3;
                // Each file decodes into its own temporary file in the app's files directory,
                // named after its index, such as converter_3.tmp.
                AudioSession session = new AudioSession(0, 16, 0, 0L,
                        WorkspaceManager.getFilesDirPath() + "/converter_" + manager.currentIndex + ".tmp");
                task.formatInfo.decode(task.sourceUri, task.index, session, task.sourceMetadata);
                // A failed or stopped decode ends the file here, with the decoder's state and
                // error.
                if (task.formatInfo.getState() != ProcessState.DONE) {
                    finishStage(manager, task, task.formatInfo.getState(), task.formatInfo.getError());
                    return;
                }
                task.result = new AnalysisTask();
                task.status = 4;
                // readRange is given the spans outside the trim, the tail first and then the head.
                // Trimming 100..499 of a session 1000 long gives 500..999 and then 0..99, and each
                // span is skipped when it would be empty.
                TimeRange trim = task.editState.range;
                if (trim != null) {
                    if (trim.getEnd() + 1 < session.getLength()) {
                        session.readRange(new TimeRange(trim.getEnd() + 1, session.getLength() - 1));
                    }
                    if (trim.getStart() > 0) {
                        session.readRange(new TimeRange(0L, trim.getStart() - 1L));
                    }
                }
                task.result.run(manager.host, session, task.editState.items, task.editState.scale, false);
                // A stop of the effects, or a cancel of the whole batch, ends the file as status
                // 10 before it is encoded.
                if (task.result.getState() == ProcessState.STOPPED || manager.state != ProcessState.IN_PROCESS) {
                    finishStage(manager, task, ProcessState.STOPPED, null);
                    return;
                }
                task.encodingTask = new EncodingTask();
                task.taskState = task.encodingTask;
                task.status = 5;
                app.parcel.Pair created = task.encodingTask.encode(task.destinationUri, task.destinationFileName, session, task.encoder, task.encoderParams);
                // Tags are written into the output only after a successful encode that returned
                // the created file, whose Uri is the pair's first element.
                if (task.encodingTask.getState() == ProcessState.DONE && task.tagData != null && created != null) {
                    app.pkg.DivUtils tagWriter = app.pkg.DivUtils.forUri((Uri) created.getFirst());
                    if (tagWriter != null) {
                        tagWriter.writeTagsToUri(task.tagData, (Uri) created.getFirst());
                    }
                }
                session.closeFile();
                finishStage(manager, task, task.encodingTask.getState(), task.encodingTask.getError());
            } catch (Exception e) {
                // Any exception in any stage marks the file as failed (status 8) and keeps the
                // exception as its failure.
                finishStage(manager, task, ProcessState.ERROR, e);
            }
        }

        /**
         * DONE maps to 7 and ERROR maps to 8, which also sets the batch's failed flag; every other
         * state, such as STOPPED, maps to 10.
         */
        private static void finishStage(TaskManager manager, FileEntry task, ProcessState result, Exception error) {
            if (result == ProcessState.DONE) {
                task.status = 7;
            } else if (result == ProcessState.ERROR) {
                task.status = 8;
                task.failure = error;
                manager.failed = true;
            } else {
                task.status = 10;
            }
        }

        public final int getCurrentIndex() {
            return currentIndex;
        }

        @Override
        public final int getProgress() {
            return progress;
        }

        public final int getTaskProgress(int index) {
            FileEntry task = tasks.get(index);
            // A file with effects spends a third of its progress on each stage: decoding gives
            // 0–33, effects 33–66 and encoding 66–99. An encode at 60 therefore reports 60/3 + 66
            // = 86, while a one-stage conversion (6) reports its own progress directly.
            switch (task.status) {
                case 3:
                    return task.formatInfo.getProgress() / 3;
                case 6:
                    return task.formatInfo.getProgress();
                case 4:
                    return task.result.getProgress() / 3 + 33;
                case 5:
                    return task.taskState.getProgress() / 3 + 66;
                case 2:
                    return 0;
                // Done, failed and stopped files all count as 100, so refreshState moves past
                // them.
                default:
                    return 100;
            }
        }

        @Override
        public final ProcessState getState() {
            return state;
        }

        @Override
        public final void stop() {
            cancelAll();
        }

        /**
         * The stage objects that exist are stopped, so whichever stage is running returns early
         * and finishStage can record the stop.
         */
        public final void cancelTask(int index) {
            FileEntry task = tasks.get(index);
            task.status = 10;
            if (task.formatInfo != null) {
                task.formatInfo.stop();
            }

            if (task.taskState != null) {
                task.taskState.stop();
            }

            if (task.result != null) {
                task.result.stop();
            }
        }

        public final void cancelAll() {
            // STOPPING is set before the files are stopped, so startTask's state check skips every
            // file still waiting in the chain.
            state = ProcessState.STOPPING;
            for (int index = tasks.size() - 1; index >= 0; --index) {
                FileEntry task = tasks.get(index);
                // Files already done, failed or stopped keep their status.
                if (task.status != 10 && task.status != 8 && task.status != 7) {
                    cancelTask(index);
                }
            }
        }

        // Called by the last runnable of a batch: the batch is over
        final void batchEnded() {
            // Runs from the end of the chain on the worker thread, and clears the current file and
            // the poll timer before the final notification.
            currentIndex = -1;
            if (timer != null) {
                timer.cancel();
            }
            if (state == ProcessState.STOPPING) {
                state = ProcessState.STOPPED;
                return;
            }
            // Files added while the batch ran keep it IN_PROCESS, so that it starts again
            for (FileEntry task : tasks) {
                if (task.status == 2) {
                    return;
                }
            }
            state = ProcessState.DONE;
        }

        // Back to the idle state, keeping the list
        public final void resetState() {
            // A batch that is running keeps its state, and only progress and the current index are
            // reset.
            if (state != ProcessState.IN_PROCESS) {
                state = ProcessState.NOT_STARTED;
            }
            progress = 0;
            currentIndex = -1;
        }

        // Stops what runs and lets the service go
        public final void release() {
            if (state == ProcessState.IN_PROCESS) {
                cancelAll();
            }
            if (notifier != null) {
                notifier.cancelAll();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }

        @Override
        public final Exception getError() {
            // The service keeps no error of its own; each file's failure is kept in its failure
            // field.
            return null;
        }
    }
}
