package ru.syleno.audio.audioeditor;

import android.app.Activity;
import app.audio.WorkspaceManager;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterMode;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: runs MainActivity under Robolectric as a user opens the app, and plays the host's part.
 * Commands from standard input, one a line: views | tap ID-or-TEXT-or-@PATH | type ID-or-TEXT-or-@PATH TEXT
 * | drag ID-or-@PATH FRACTION | pick PATH... | back | wait MS | shot FILE | quit.
 * views prints each shown view with its index path (@window/child/child...), which tap, type and drag take.
 * The start ends when the activity finishes (Back on the main screen), as the app closes for a user.
 * A launch file (VIEW intent) is given with -Dstart.file=PATH.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private Activity activity;

    @Test
    public void start() throws Exception {
        keepStandardOutput();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String file = System.getProperty("start.file");
        if (file != null) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file)), "audio/*");
        }
        ActivityController<MainActivity> controller = open(intent);
        activity = controller.get();
        printViews();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "views": printViews(); break;
                case "tap": if (!tap(activity, arg)) System.out.println("no view " + arg); break;
                case "type": {
                    String[] t = arg.split("\\s+", 2);
                    View f = view(activity, t[0]);
                    if (f instanceof android.widget.EditText) type(f, t.length > 1 ? t[1] : ""); else System.out.println("no field " + t[0]);
                    break;
                }
                case "drag": {
                    String[] t = arg.split("\\s+");
                    View v = view(activity, t[0]);
                    if (v != null && t.length > 1) touch(v, v.getWidth() * Float.parseFloat(t[1])); else System.out.println("no view " + t[0]);
                    break;
                }
                case "pick": if (!pick(activity, arg.isEmpty() ? new String[0] : arg.split("\\s+"))) System.out.println("no picker is open"); break;
                case "back": activity.onBackPressed(); break;
                case "wait": Thread.sleep(Long.parseLong(arg)); ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS); break;
                case "shot": shot(arg.isEmpty() ? "target/screen.png" : arg); break;
                case "quit": controller.pause().stop().destroy(); return;
                default: System.out.println("? " + line);
            }
            idle();
            System.out.println("ok " + line);
            if (activity.isFinishing()) {
                System.out.println("finished: the app has closed");
                controller.pause().stop().destroy();
                return;
            }
        }
    }

    /**
     * The app closes System.out (a stream Android keeps open for it, whose close does nothing); the host keeps its
     * own standard output the same way, so the start can go on printing.
     */
    static void keepStandardOutput() {
        System.setOut(new java.io.PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true) {
            @Override public void close() { flush(); }
        });
    }

    /** Opens the app as a user does (service bound, activity started and shown), behind the flavour check. */
    public static ActivityController<MainActivity> open(Intent intent) {
        WorkspaceManager.setMainWorkspace(null); // a new process: no screen of an earlier try is left
        WorkspaceManager.clear();
        HostDocuments.install();
        HostCodecs.install();
        bindOwnService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup().visible();
        idle();
        beginBehindFlavorCheck(controller.get().getController());
        idle();
        return controller;
    }

    /**
     * The start picks the app's flavour by hidden strings (ConverterLoader.findFormatIndex), which the
     * StringDecoder stand-in can't give, so no screen is chosen; a try begins behind that check, the way
     * its flavour 0 goes on: the main converter screen shown as the main workspace.
     */
    /** Binds the app's own conversion service the way Android does: created, and its binder handed to bindService. */
    static void bindOwnService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ConverterMode.TaskManager service = Robolectric.buildService(ConverterMode.TaskManager.class).create().get();
        android.content.ComponentName name = new android.content.ComponentName(app, ConverterMode.TaskManager.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, ConverterMode.TaskManager.class)));
    }

    static void beginBehindFlavorCheck(WorkspaceManager host) {
        if (WorkspaceManager.getMainWorkspace() == null) {
            System.out.println("(no flavour chosen by the start: the main screen is shown as flavour 0 shows it)");
            WorkspaceManager.setMainWorkspace(new ConverterWorkspace(host));
            host.showMainWorkspace();
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Answers the last picker the app started with the given files (one, several, or a folder), as storage documents. */
    public static boolean pick(Activity activity, String... paths) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) return false;
        Intent data = new Intent();
        if (paths.length == 1) {
            data.setData(HostDocuments.uriOf(paths[0]));
        } else if (paths.length > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri("", HostDocuments.uriOf(paths[0]));
            for (int i = 1; i < paths.length; i++) {
                clip.addItem(new android.content.ClipData.Item(HostDocuments.uriOf(paths[i])));
            }
            data.setClipData(clip);
        }
        shadow.receiveResult(request.intent, paths.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle();
        return true;
    }

    /**
     * Adds files as the user does: the add panel's add-files button, then the picker; waits until the app has read them
     * and closed its progress screen.
     */
    public static void addFiles(Activity activity, File... files) throws InterruptedException {
        add(activity, "fab_converter_add_files", files);
    }

    /** The same through another button of the add panel (fab_converter_add_folder takes a folder). */
    public static void add(Activity activity, String button, File... files) throws InterruptedException {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        if (!tap(activity, "@0/0/1/0/1/0/2") || !tap(activity, button) || !pick(activity, paths)) {
            throw new AssertionError("no picker from " + button);
        }
        ConverterWorkspace main = (ConverterWorkspace) WorkspaceManager.getMainWorkspace();
        waitFor(() -> ConverterWorkspace.getConvertTask(main).getState() == processing.ProcessState.DONE
                && WorkspaceManager.getCurrentScreen() == main, 20000);
    }

    /** Lets the app's threads and the main looper run, 50 ms at a time, until done or ms have passed. */
    public static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A finger down and up at x on the view (for views that answer touches, not clicks). */
    public static void touch(View v, float x) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    /** The shown row trim dialog's root view, or null. */
    public static View trimDialog() {
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.checkbox_enable_trimming) != null) return root;
        }
        return null;
    }

    /** Opens a row's trim dialog with its range button and turns trimming on: the dialog's root view. */
    public static View enableTrimming(View rangeButton) {
        rangeButton.performClick();
        idle();
        View dialog = trimDialog();
        touch(((android.view.ViewGroup) dialog.findViewById(R.id.checkbox_enable_trimming)).getChildAt(0), 1);
        return dialog;
    }

    /** Types into one field of a time editor (0 hours .. 3 hundredths) and presses Done. */
    public static void typeTime(View dialog, int editorId, int field, String text) {
        type(((ViewGroup) dialog.findViewById(editorId)).getChildAt(2 * field), text);
    }

    /** Sets an edit field's text and presses Done, as the keyboard does. */
    public static void type(View field, String text) {
        android.widget.EditText edit = (android.widget.EditText) field;
        edit.setText(text);
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Writes a 16-bit PCM WAV file; sample(frame, channel) gives each sample, or with none the file is silence. */
    public static File wav(File file, int rate, int channels, int frames, java.util.function.IntBinaryOperator sample) throws java.io.IOException {
        int size = frames * channels * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + (sample != null ? size : 0)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(size);
        for (int f = 0; sample != null && f < frames; f++) for (int c = 0; c < channels; c++) b.putShort((short) sample.applyAsInt(f, c));
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.write(b.array());
            out.setLength(44L + size);
        }
        return file;
    }

    /**
     * Taps the first shown view whose id name or text is the given one, or the view at an index path (@0/1/2): a click,
     * or a finger down and up where the view answers touches rather than clicks.
     */
    public static boolean tap(Activity activity, String what) {
        View v = view(activity, what);
        if (v == null) return false;
        View item = v; // a list's entry (a menu item) is tapped as the list's item
        while (item.getParent() instanceof View && !(item.getParent() instanceof android.widget.AdapterView)) item = (View) item.getParent();
        if (item.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), list.getItemIdAtPosition(list.getPositionForView(item)));
        } else if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            touch(v, v.getWidth() / 2f);
        }
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); // a tap takes a moment

        return true;
    }

    /** The first shown view whose id name or text is the given one, the top window first, or the view at an index path. */
    static View view(Activity activity, String what) {
        java.util.List<View> roots = windows(activity);
        View v = what.startsWith("@") ? at(roots, what.substring(1).split("/")) : null;
        for (int w = roots.size() - 1; w >= 0 && v == null && !what.startsWith("@"); w--) v = find(roots.get(w), what);
        return v;
    }

    /** The shown windows' root views: the activity's first, then dialogs and popups over it. */
    static java.util.List<View> windows(Activity activity) {
        java.util.List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return roots.isEmpty() ? java.util.Collections.singletonList(activity.getWindow().getDecorView()) : roots;
    }

    /** The view at an index path: window, then child index at each level, as printed by views. */
    static View at(java.util.List<View> roots, String[] path) {
        View v = roots.get(Integer.parseInt(path[0]));
        for (int i = 1; i < path.length && v instanceof ViewGroup; i++) {
            v = ((ViewGroup) v).getChildAt(Integer.parseInt(path[i]));
        }
        return v;
    }

    public static View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (what.equals(idName(v)) || (v instanceof TextView && what.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown views of the given class under v. */
    public static <T extends View> ArrayList<T> all(View v, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void printViews() {
        ArrayList<String> out = new ArrayList<>();
        for (int w = 0; w < windows(activity).size(); w++) list(windows(activity).get(w), "", "@" + w, out);
        for (String s : out) System.out.println(s);
    }

    private void list(View v, String indent, String path, ArrayList<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        out.add(indent + v.getClass().getSimpleName() + (idName(v).isEmpty() ? "" : " #" + idName(v)) + text + " " + path);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(g.getChildAt(i), indent + "  ", path + "/" + i, out);
        }
    }

    private void shot(String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("saved " + path);
    }
}
