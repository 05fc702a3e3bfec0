/*
 * Runs a list of audio file conversions on the thread that calls runTasks, as a foreground service
 * with a notification. addTask queues a file with its own decoder, codec profile and source tags.
 * runTasks resets each unfinished file, then converts each in turn, either decoding and encoding
 * in one step or decoding into AudioData, trimming, running effects and encoding. A per-file Timer
 * reports progress, which getTaskProgress computes from the running stage. The batch ends with a
 * success or failure notification. cancel and cancelAll stop the batch between files or inside a
 * file's stages; onHandleIntent does nothing, so work starts only through runTasks.
 */
package ru.syleno.audio.audioconverter.controls.workspaces;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import ru.syleno.audio.audioeditor.audio.AudioFileInfo;
import ru.syleno.audio.audioeditor.audio.AudioFiles;
import ru.syleno.audio.audioeditor.audio.Decoder;
import ru.syleno.audio.audioeditor.codecs.CodecProfile;
import ru.syleno.audio.audioeditor.codecs.Encoder;
import ru.syleno.audio.audioeditor.controls.BackgroundOperation;
import ru.syleno.audio.audioeditor.controls.OperationState;
import ru.syleno.audio.audioeditor.core.AudioData;
import ru.syleno.audio.audioeditor.core.EditorHost;
import ru.syleno.audio.audioeditor.core.FileUtils;
import ru.syleno.audio.audioeditor.core.SampleRange;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.tags.TagWriter;
import ru.syleno.audio.audioeditor.R;

public class ConverterMode$TaskManager extends IntentService implements BackgroundOperation {
    /**
     * Static, so the converter icon is decoded and scaled only once for all instances.
     */
    static Bitmap icon;
    int progress;
    EditorHost host;
    TaskNotifier notifier;
    /**
     * Set to RUNNING by runTasks, to CANCELLED by cancel or cancelAll, and to FINISHED when
     * runTasks returns.
     */
    int state = OperationState.IDLE;
    List tasks = new ArrayList<>();
    private int currentIndex = -1;
    /**
     * The service's mode field starts at 1.
     */
    private int mode = 1;
    private IBinder binder = new TaskBinder(this);

    public ConverterMode$TaskManager() {
        super(StringDecoder.decode(new byte[]{}));
    }

    public final void dismissNotification() {
        if (notifier != null) {
            notifier.cancel();
        }

    }

    public final void attachHost(EditorHost host) {
        this.host = host;
        float density = EditorHost.getContext().getResources().getDisplayMetrics().density;
        if (icon == null) {
            icon = BitmapFactory.decodeResource(EditorHost.getContext().getResources(), R.mipmap.ic_converter);
            // Scaled to 64 dp square, so a density of 3.0 gives 192 by 192 pixels.
            icon = Bitmap.createScaledBitmap(icon, Math.round(64.0F * density), Math.round(64.0F * density), true);
        }

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public final void addTask(String fileName, String dir, CodecProfile profile) {
        // i is the list size before the add, so tasks.get(i) is the entry just created.
        int i = tasks.size();
        tasks.add(new ConversionTask(fileName, dir));
        ((ConversionTask) tasks.get(i)).decoder = new Decoder();
        ((ConversionTask) tasks.get(i)).profile = profile;
        ConversionTask conversionTask = (ConversionTask) tasks.get(i);
        // The source file's own tags are read now, so that they can be written into the converted
        // file later.
        AudioFileInfo info = AudioFiles.readInfo(fileName);
        conversionTask.tags = info != null ? info.tags : null;
    }

    public final void runTasks() {
        state = OperationState.RUNNING;
        progress = 0;
        // Reset every task that has not finished yet
        for (ConversionTask task : (List<ConversionTask>) tasks) {
            // Only files that are not done go back to waiting, with their decoder and encoder
            // reset. A file with effect options gets its processor created if it has none and then
            // reset, while a file without effects has its processor dropped.
            if (task.status != TaskStatus.DONE) {
                task.status = TaskStatus.WAITING;
                if (task.encoder != null) {
                    task.encoder.reset();
                }

                if (task.decoder != null) {
                    task.decoder.reset();
                }

                if (task.effectOptions != null) {
                    if (task.processor == null) {
                        task.processor = new ConversionStage((byte) 0);
                    }

                    task.processor.reset();
                    continue;
                }
                task.processor = null;
            }
        }

        if (notifier != null) {
            notifier.cancel();
        }

        notifier = new TaskNotifier(this);
        startForeground(notifier.config.notificationId, notifier.build());
        // failed is 0 or 1 and picks the final notification; once a file sets it to 1, later
        // successes leave it at 1.
        int failed = 0;
        Timer timer = null;

        for (int taskIndex = 0; taskIndex < tasks.size(); ++taskIndex) {
            currentIndex = taskIndex;
            ConversionTask task = (ConversionTask) tasks.get(taskIndex);
            // Each file gets a fresh ProgressTimerTask every two seconds, and the previous file's
            // timer is cancelled first.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new ProgressTimerTask(this, taskIndex, task), 0L, 2000L);
            int currentState = this.state;
            int running = OperationState.RUNNING;
            // taskFailed starts at 1, meaning failure unless a path proves otherwise. Success and
            // mid-stage stops copy the running failed value into it, while a decode or encode
            // error leaves it at 1, so the assignment after the branches records the failure.
            int taskFailed = 1;
            if (currentState == running) {
                if (task.status == TaskStatus.WAITING) {
                    AudioFileInfo fileInfo = AudioFiles.readInfo(task.source);
                    // A source whose information cannot be read fails at once, without any stage
                    // being started.
                    if (fileInfo == null) {
                        task.status = TaskStatus.ERROR;
                        failed = 1;
                        continue;
                    }
                    // The working buffer takes the source's sample rate, channels, bit depth and
                    // length, plus one option read from the host.
                    AudioData audioProps = new AudioData(fileInfo.sampleRate,
                            fileInfo.channels, fileInfo.getBitsPerSample(), (int) fileInfo.length,
                            host.getOption(StringDecoder.decode(new byte[]{})));
                    if (task.effectOptions == null) {
                        // Direct conversion without intermediate processing
                        task.status = TaskStatus.CONVERTING;
                        // The destination is replaced by a path not yet in use before anything is
                        // written.
                        task.destination = FileUtils.uniquePath(task.destination);
                        task.decoder.convert(task.source, task.destination, task.profile, task.encoderOptions);
                        if (task.decoder.getState() == OperationState.FINISHED) {
                            if (task.tags != null) {
                                TagWriter tagWriter = TagWriter.forFile(task.destination);
                                if (tagWriter != null) {
                                    try {
                                        tagWriter.write(task.tags, task.destination);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            timer.cancel();
                            task.status = TaskStatus.DONE;
                            continue;
                        }
                        if (task.decoder.getState() == OperationState.FAILED) {
                            timer.cancel();
                            task.status = TaskStatus.ERROR;
                            task.error = task.decoder.getError();
                            failed = 1;
                            continue;
                        }
                        // The decoder ended neither finished nor failed, so the file keeps its
                        // status and the failed count is unchanged.
                        taskFailed = failed;
                    } else {
                        task.status = TaskStatus.DECODING;
                        task.decoder.decode(task.source, audioProps);
                        if (task.decoder.getState() == OperationState.FINISHED) {
                            if (task.status != TaskStatus.CANCELLED && task.status != TaskStatus.ERROR) {
                                if (task.effectOptions != null) {
                                    task.status = TaskStatus.PROCESSING;
                                    TaskOptions options = task.effectOptions;
                                    // The trim removes the span from the trim end to the buffer
                                    // length first, and then the span from zero up to one before
                                    // the trim start. Trim 100..499 of 1000 samples deletes
                                    // 499..1000 and then 0..99.
                                    if (options.trim != null) {
                                        audioProps.delete(new SampleRange(options.trim.getEnd(), audioProps.getLength()));
                                        audioProps.delete(new SampleRange(0L, options.trim.getStart() - 1L));
                                    }
                                    task.processor.process(host, audioProps, null, options.effects, options.parameters);
                                }
                                if (task.status != TaskStatus.CANCELLED) {
                                    task.status = TaskStatus.ENCODING;
                                    task.encoder = new Encoder();
                                    task.destination = FileUtils.uniquePath(task.destination);
                                    task.encoder.encode(task.destination, audioProps, null, task.profile, task.encoderOptions);
                                    // The encoder's state selects a case through a mapping table.
                                    // Case 1 writes the tags and marks the file done, case 2
                                    // records the error, and case 3 marks the file cancelled; case
                                    // 3 and unmapped states go on to the next file without
                                    // touching failed.
                                    switch (StatusSwitchMap.stateCases[task.encoder.getState() - 1]) {
                                        case 1:
                                            if (task.tags != null) {
                                                TagWriter tagWriter = TagWriter.forFile(task.destination);
                                                if (tagWriter != null) {
                                                    try {
                                                        tagWriter.write(task.tags, task.destination);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            timer.cancel();
                                            task.status = TaskStatus.DONE;
                                            taskFailed = failed;
                                            break;
                                        case 2:
                                            timer.cancel();
                                            task.error = task.encoder.getError();
                                            task.status = TaskStatus.ERROR;
                                            break;
                                        case 3:
                                            timer.cancel();
                                            task.status = TaskStatus.CANCELLED;
                                            continue;
                                        default:
                                            continue;
                                    }
                                } else {
                                    taskFailed = failed;
                                }
                            } else {
                                taskFailed = failed;
                            }
                        } else if (task.decoder.getState() == OperationState.FAILED) {
                            timer.cancel();
                            task.error = task.decoder.getError();
                            task.status = TaskStatus.ERROR;
                        } else {
                            taskFailed = failed;
                        }
                    }
                    failed = taskFailed;
                }
            } else {
                // Once the batch is no longer running, the current file is marked cancelled and
                // the loop stops, unless it is the last file, where the loop simply ends. Files
                // after the current one keep their status.
                timer.cancel();
                if (taskIndex + 1 < tasks.size()) {
                    task.status = TaskStatus.CANCELLED;
                    break;
                }
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        currentIndex = -1;
        // Progress reads 100 and the state becomes FINISHED even after a cancel.
        // stopForeground(false) leaves the final notification showing.
        progress = 100;
        if (failed != 0) {
            notifier.showFailure();
        } else {
            notifier.showSuccess();
        }
        stopForeground(false);
        state = OperationState.FINISHED;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    public final int getTaskProgress(int index) {
        ConversionTask task = (ConversionTask) tasks.get(index);
        // The status is mapped to a case through a table. With effect options, decoding and
        // encoding are thirds (0–33 and 66–99); without them they are halves (0–50 and 50–100). An
        // encoder at 40 therefore reports 40/3 + 66 = 79 with effects and 40/2 + 50 = 70 without.
        switch (StatusSwitchMap.statusCases[task.status - 1]) {
            case 1:
                {
                    int decoded = task.decoder.getProgress() / 2;
                    return task.effectOptions != null ? task.decoder.getProgress() / 3 : decoded;
                }
            case 2:
                return task.decoder.getProgress();
            case 3:
                return task.processor.getProgress() / 3 + 33;
            case 4:
                {
                    int encoded = task.encoder.getProgress() / 2 + 50;
                    return task.effectOptions != null ? task.encoder.getProgress() / 3 + 66 : encoded;
                }
            case 5:
                return 0;
            case 6:
                return 100;
            case 7:
                return 100;
            case 8:
                return 100;
            default:
                return 0;
        }
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final void cancel() {
        // Only the state changes: the file being converted runs its stage to the end, and the loop
        // stops before the next file.
        state = OperationState.CANCELLED;
    }

    public final void cancelTask(int index) {
        ConversionTask task = (ConversionTask) tasks.get(index);
        task.status = TaskStatus.CANCELLED;
        if (task.decoder != null) {
            task.decoder.cancel();
        }

        if (task.encoder != null) {
            task.encoder.cancel();
        }

        if (task.processor != null) {
            task.processor.cancel();
        }

        // Cancelling the last file in the list also clears the notification.
        if (index == tasks.size() - 1 && notifier != null) {
            notifier.cancel();
        }

    }

    public final void cancelAll() {
        for (int index = tasks.size() - 1; index >= 0; --index) {
            ConversionTask task = (ConversionTask) tasks.get(index);
            // Files already cancelled, failed or done are left alone; the rest have every existing
            // stage object cancelled.
            if (task.status != TaskStatus.CANCELLED && task.status != TaskStatus.ERROR && task.status != TaskStatus.DONE) {
                task.status = TaskStatus.CANCELLED;
                if (task.decoder != null) {
                    task.decoder.cancel();
                }

                if (task.encoder != null) {
                    task.encoder.cancel();
                }

                if (task.processor != null) {
                    task.processor.cancel();
                }
            }
        }

        state = OperationState.CANCELLED;
    }

    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }
}
