/*
 * Holds two separate jobs behind the Converter interface, chosen by the constructor used. The
 * three-argument constructor prepares buildReport, which turns a caption and a list of ContentInfo
 * entries into styled text with bold names, colored underlined links and bullets. run instead
 * applies each supported EffectWorker in a list on its own thread while a one-second timer task
 * runs beside it, then may make an EqualizerScreen pass whose band values depend on the mode and
 * on session.getSampleRate(). Both jobs reuse the same untyped fields, and run moves state from
 * IN_PROCESS to DONE, or to STOPPED once stop() has set STOPPING.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import app.audio.effect.ParallelEffectRunner;
import app.equalizer.ChannelMixEffect;
import app.equalizer.EqualizerScreen;
import app.equalizer2.ParametricEqModule;
import app.help.ContentInfo;
import app.pkg.DivUtils;
import processing.Converter;
import processing.ProcessState;
import app.settings.EqualizerEffect;
import strings.StringDecoder;
import audio.effects.ControlEffect;
import audio.effects.PitchShifterModule;
import audio.effects.ProgressEffectPanel;
import audio.reverb2.EqualizerPanel;
import audio.reverb2.ReverbModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import ru.syleno.audio.audioeditor.R;

final class AnalysisTask implements Converter {
    /**
     * run reads this between its steps to notice the STOPPING value that stop() writes, and
     * getState casts it back to ProcessState.
     */
    private Object state;
    /**
     * A String caption for buildReport when built with three arguments; run overwrites it with the
     * WorkspaceManager.
     */
    private Object title;
    /**
     * A String shown after the title in buildReport; run replaces it with the ParallelEffectRunner
     * that getResult and stop cast it to.
     */
    private Object subtitle;
    /**
     * A List of ContentInfo for buildReport; run replaces it with the EqualizerScreen of a mode 2
     * or 3 pass, which stop also reaches.
     */
    private Object writer;
    /**
     * Serves as the link color in buildReport and as the percentage that getProgress reports
     * during run.
     */
    private int progress;

    /**
     * Leaves every other field null, so stop() skips both runner and screen until run fills them.
     */
    public AnalysisTask() {
        state = ProcessState.NOT_STARTED;
    }

    // Constructor (сохраняем параметры)

    public AnalysisTask(String text1, String text2, ArrayList navigator) {
        // Resolves the waveform color through the host context; it is kept in progress so
        // buildReport can paint names and authors with it.
        int color = DivUtils.getColorCompat(
                WorkspaceManager.getHostContext().getResources(),
                R.color.waveformColor
        );
        this.progress = color;
        this.title = text1;
        this.subtitle = text2;
        this.state = "";
        this.writer = navigator;
    }


    /**
     * Casts subtitle back to the runner, so it only works after run has stored one there; before
     * that, subtitle is null or a String.
     */
    static ParallelEffectRunner getResult(AnalysisTask analysisTask) {
        return (ParallelEffectRunner) analysisTask.subtitle;
    }

    /**
     * Writes progress from outside the instance; because run and buildReport both read this field,
     * the value becomes the next percentage or link color.
     */
    static void setProgress(AnalysisTask analysisTask, int i) {
        analysisTask.progress = i;
    }

    /**
     * The boolean at index channels minus 1 says whether that effect class runs for that count, so
     * valid counts are 1 to 8. A class missing from the table makes get return null and the
     * indexing throw NullPointerException, and a count outside 1 to 8 throws
     * ArrayIndexOutOfBoundsException. For example ReverbModule with 2 reads index 1, which is
     * true, while 1 reads index 0, which is false.
     */
    public static boolean isSupported(Class clazz, int channels) {
        /* Таблица поддержки эффектами различных количеств каналов:
         для каждого класса храним массив boolean[] (индекс — количество каналов минус 1); сейчас элементов 8 */
        new HashMap<>();
        HashMap<Class, boolean[]> supportTable = new HashMap<>();
        supportTable.put(app.effects.dynamics.EqualizerPanel.class, new boolean[]{true, true, true, true, true, true, true, true});
        supportTable.put(ParametricEqModule.class, new boolean[]{true, true, true, true, true, true, true, true});
        supportTable.put(EqualizerPanel.class, new boolean[]{false, true, false, false, false, false, false, false});
        supportTable.put(ReverbModule.class, new boolean[]{false, true, false, false, false, false, false, false});
        supportTable.put(EqualizerEffect.class, new boolean[]{true, true, true, true, true, true, true, true});
        // Class.forName can fail at run time, so this entry is added only when the class loads;
        // otherwise the trace is printed and the table lacks it.
        try {
            supportTable.put(Class.forName(StringDecoder.ds(new byte[]{})), new boolean[]{true, true, true, true, true, true, true, true});
        } catch (ClassNotFoundException th) {
            th.printStackTrace();
        }
        supportTable.put(app.effects.dynamics.DynamicsEffect.class, new boolean[]{true, true, true, true, true, true, true, true});
        supportTable.put(ChannelMixEffect.class, new boolean[]{false, true, false, false, false, false, false, false});
        supportTable.put(ControlEffect.class, new boolean[]{true, true, true, true, true, true, true, true});
        supportTable.put(PitchShifterModule.class, new boolean[]{true, true, true, true, true, true, true, true});
        supportTable.put(ProgressEffectPanel.class, new boolean[]{true, true, true, true, true, true, true, true});
        supportTable.put(app.effects.dynamics.EqualizerPanel.class, new boolean[]{true, true, true, true, true, true, true, true});
        return supportTable.get(clazz)[channels - 1];
    }

    @Override
    public final ProcessState getState() {
        return (ProcessState) state;
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    /**
     * Собирает текст: жирный заголовок, затем маркированный список записей со ссылками.
     */
    public final SpannableStringBuilder buildReport() {
        SpannableStringBuilder output = new SpannableStringBuilder();
        // The caption is title, a space, subtitle and a blank line; only the title characters are
        // bold, because the span ends at the title length.
        SpannableString caption = new SpannableString(
                new StringBuilder().append((String) this.title).append(" ")
                .append((String) this.subtitle)
                .append("\n\n").toString());
        caption.setSpan(new StyleSpan(Typeface.BOLD), 0, ((String) this.title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.append(caption);
        // Each entry becomes one line "name - author (license)" ending in a newline, so its spans
        // use offsets within that line alone.
        for (ContentInfo info : (List<ContentInfo>) this.writer) {
            int progress = this.progress;
            String line = info.name + " - " + info.author + " (" + info.license + ")\n";
            SpannableString span = new SpannableString(line);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, info.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The name gets a link, underline and color only when its URL is nonempty; otherwise
            // it stays just bold.
            if (info.nameUrl != null && info.nameUrl.length() > 0) {
                span.setSpan(new URLSpan(info.nameUrl), 0, info.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new UnderlineSpan(), 0, info.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(progress), 0, info.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (info.authorUrl != null && info.authorUrl.length() > 0) {
                // Skips the name plus the three characters " - "; for name "Lib" and author "Ann"
                // the span covers offsets 6 to 9.
                int start = info.name.length() + 3;
                int end = start + info.author.length();
                String base = StringDecoder.ds(new byte[]{});
                // The prefix from StringDecoder is dropped when the URL already starts with it, so
                // it is never doubled.
                if (info.authorUrl.startsWith(base)) {
                    base = "";
                }
                span.setSpan(new URLSpan(new StringBuilder(base).append(info.authorUrl).toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(progress), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A bullet with a 40 pixel gap covers the whole line, including its newline.
            span.setSpan(new BulletSpan(40), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.append(span);
        }
        return output;
    }

    /**
     * Only state returns to NOT_STARTED; progress, runner and screen keep their last values.
     */
    public final void reset() {
        this.state = ProcessState.NOT_STARTED;
    }

    /**
     * Runs on the calling thread and blocks on each worker thread in turn; state checks after
     * every worker, after the loop and after the equalizer pass let stop() end the work early with
     * STOPPED.
     */
    public final void run(WorkspaceManager manager, AudioSession session, List list, int mode, boolean flip) {
        this.state = ProcessState.IN_PROCESS;
        this.title = manager;
        // Each call stores a fresh runner where getResult and stop can reach it while workers run.
        this.subtitle = new ParallelEffectRunner();
        for (int i = 0; i < list.size(); i++) {
            // Each worker gets the whole session, from 0 to getLength() minus 1.
            TimeRange timeRange = new TimeRange(0L, session.getLength() - 1L);
            // Unsupported workers are skipped but still count toward the progress step.
            if (AnalysisTask.isSupported(((EffectWorker) list.get(i)).getClass(), session.getSampleRate())) {
                Thread thread = new Thread(new ChunkWriteTask(this, list, i, timeRange, session, flip));
                thread.start();
                Timer timer = new Timer();
                // The timer task fires at once and then every second while the worker thread runs;
                // canceling it after join ends those calls.
                timer.scheduleAtFixedRate(new ProgressTimerTask(this, i, list), 0L, 1000L);
                try {
                    thread.join();
                } catch (InterruptedException th) {
                    th.printStackTrace();
                }
                timer.cancel();
            }
            if (this.state == ProcessState.STOPPING) {
                this.state = ProcessState.STOPPED;
                return;
            } else {
                // After worker i, progress is i*100/size: with 4 workers it reads 0, 25, 50, 75
                // and reaches 100 only at the end, and integer division gives 33 for i 1 of 3.
                this.progress = (i * 100) / list.size();
            }
        }
        // Catches a stop that arrives after the last in-loop check and before the equalizer pass.
        if (this.state == ProcessState.STOPPING) {
            this.state = ProcessState.STOPPED;
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();

        switch (mode) {
            case 0:
                throw null;
            case 2:
                // Mode 2 keys each band by count, index and 1, and processStream then runs on this
                // thread with those values; the strings depend on session.getSampleRate(), so 4
                // gives 50, 50, 0, 0, while counts with no case leave only the mode key.
                this.writer = new EqualizerScreen(manager);
                hashMap.put(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_FIRST);
                switch (session.getSampleRate()) {
                    case 2:
                        hashMap.put(EqualizerScreen.getBandKey(2, 0, 1), "50");
                        hashMap.put(EqualizerScreen.getBandKey(2, 1, 1), "50");
                        break;
                    case 3:
                        hashMap.put(EqualizerScreen.getBandKey(3, 0, 1), "50");
                        hashMap.put(EqualizerScreen.getBandKey(3, 1, 1), "50");
                        hashMap.put(EqualizerScreen.getBandKey(3, 2, 1), "0");
                        break;
                    case 4:
                        hashMap.put(EqualizerScreen.getBandKey(4, 0, 1), "50");
                        hashMap.put(EqualizerScreen.getBandKey(4, 1, 1), "50");
                        hashMap.put(EqualizerScreen.getBandKey(4, 2, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(4, 3, 1), "0");
                        break;
                    case 6:
                        hashMap.put(EqualizerScreen.getBandKey(6, 0, 1), "33");
                        hashMap.put(EqualizerScreen.getBandKey(6, 1, 1), "33");
                        hashMap.put(EqualizerScreen.getBandKey(6, 2, 1), "33");
                        hashMap.put(EqualizerScreen.getBandKey(6, 3, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(6, 4, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(6, 5, 1), "0");
                        break;
                    case 8:
                        hashMap.put(EqualizerScreen.getBandKey(8, 0, 1), "33");
                        hashMap.put(EqualizerScreen.getBandKey(8, 1, 1), "33");
                        hashMap.put(EqualizerScreen.getBandKey(8, 2, 1), "33");
                        hashMap.put(EqualizerScreen.getBandKey(8, 3, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 4, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 5, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 6, 1), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 7, 1), "0");
                        break;
                    default:
                        break;
                }
                ((EqualizerScreen) this.writer).processStream(session, hashMap);
                break;
            case 3:
                // Mode 3 uses 2 as the key's last argument and other values, so 4 gives 75, 75,
                // 25, 25; 2 has no case here and gets only the mode key.
                this.writer = new EqualizerScreen(manager);
                hashMap.put(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND);
                switch (session.getSampleRate()) {
                    case 3:
                        hashMap.put(EqualizerScreen.getBandKey(3, 0, 2), "100");
                        hashMap.put(EqualizerScreen.getBandKey(3, 1, 2), "100");
                        hashMap.put(EqualizerScreen.getBandKey(3, 2, 2), "0");
                        break;
                    case 4:
                        hashMap.put(EqualizerScreen.getBandKey(4, 0, 2), "75");
                        hashMap.put(EqualizerScreen.getBandKey(4, 1, 2), "75");
                        hashMap.put(EqualizerScreen.getBandKey(4, 2, 2), "25");
                        hashMap.put(EqualizerScreen.getBandKey(4, 3, 2), "25");
                        break;
                    case 6:
                        hashMap.put(EqualizerScreen.getBandKey(6, 0, 2), "50");
                        hashMap.put(EqualizerScreen.getBandKey(6, 1, 2), "50");
                        hashMap.put(EqualizerScreen.getBandKey(6, 2, 2), "50");
                        hashMap.put(EqualizerScreen.getBandKey(6, 3, 2), "0");
                        hashMap.put(EqualizerScreen.getBandKey(6, 4, 2), "0");
                        hashMap.put(EqualizerScreen.getBandKey(6, 5, 2), "0");
                        break;
                    case 8:
                        hashMap.put(EqualizerScreen.getBandKey(8, 0, 2), "50");
                        hashMap.put(EqualizerScreen.getBandKey(8, 1, 2), "50");
                        hashMap.put(EqualizerScreen.getBandKey(8, 2, 2), "50");
                        hashMap.put(EqualizerScreen.getBandKey(8, 3, 2), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 4, 2), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 5, 2), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 6, 2), "0");
                        hashMap.put(EqualizerScreen.getBandKey(8, 7, 2), "0");
                        break;
                    default:
                        break;
                }
                ((EqualizerScreen) this.writer).processStream(session, hashMap);
                break;
            // The default branch skips the equalizer pass and leaves writer as it was.
            default:
                break;
        }
        // A stop during processStream ends as STOPPED rather than DONE.
        if (this.state == ProcessState.STOPPING) {
            this.state = ProcessState.STOPPED;
            return;
        }
        // Only a run that was not stopped reaches 100 and DONE.
        this.progress = 100;
        this.state = ProcessState.DONE;
    }

    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    public final void stop() {
        // Setting STOPPING first lets run see the request at its next check; the runner and
        // screen, when present, are then asked to stop as well.
        this.state = ProcessState.STOPPING;
        if (((ParallelEffectRunner) this.subtitle) != null) {
            ((ParallelEffectRunner) this.subtitle).stop();
        }
        if (((EqualizerScreen) this.writer) != null) {
            ((EqualizerScreen) this.writer).stop();
        }
    }
}
