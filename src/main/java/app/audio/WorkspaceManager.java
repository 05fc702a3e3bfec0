/*
 * Central object of the app's activity: it builds the shared services, places screens into the
 * activity's layouts and shows dialogs. The constructor creates storage, localization, temporary
 * files, presets and the player in that order, finds the layout views, then picks a startup path
 * from ConverterLoader.findFormatIndex. A static stack of screens, with a separately kept main
 * workspace, drives showWorkspace, refreshCurrentWorkspace and showMainWorkspace, each copying a
 * screen's toolbar, content and bottom view into the layouts. Dialogs go through showAlert, which
 * keeps at most one of its dialogs open; pickers and permission requests park their callbacks in
 * fields read back by takePendingCallback and getPermissionCallbacks.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import app.obneza.TipDialog;
import app.help.PresetDraft;
import app.help.ResultCallback;
import app.help.ScreenContent;
import app.help.SelectionCallback;
import app.help.SettingsListener;
import app.pkg.DivUtils;
import plugin.EditorPlugin;
import strings.StringDecoder;
import editor.ui.Toolbar;
import processing.Converter;
import processing.Debouncer;
import processing.ProcessState;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.syleno.audio.audioeditor.MainActivity;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.workspaces.AppDirWarningScreen;
import ru.syleno.audio.audioeditor.controls.workspaces.ConverterWorkspace;
import ru.syleno.audio.audioeditor.controls.workspaces.ProcessingDialog;

/**
 * The app context encapsulates the app state.
 *  It initializes the necessary objects and
 *  is used to update the UI, posting action to the UI thread,
 *  request for various resources and
 *  to run action on permission grant
 */
public final class WorkspaceManager implements LocalizedModule {

    /**
     * The runnable actions to run when the permission grant result is known
     */
    private HashMap permissionCallbacks = new HashMap();

    /**
     * The callback waiting for the result of a started document activity
     */
    private UriCallback pendingCallback = null;

    /**
     * Schedules the tasks started with a progress dialog
     */
    private Debouncer saveDebouncer = new Debouncer(new Handler(), 300L);

    /**
     * The current dialog. The dialogs are not nested: every time the new dialog is shown,
     * the previous dialog is dismissed.
     */
    private AlertDialog currentDialog = null;

    /**
     * The actions, that should be performed when app shuts down.
     */
    private ArrayList pendingActions = new ArrayList<Runnable>();

    /**
     * The instance of app context class. It's used to access the current app context globally.
     */
    private static WorkspaceManager instance;

    /**
     * The handler created with the app context
     */
    private Handler handler;

    /**
     * The context for current application
     */
    private static Context appContext = null;

    /**
     * The actual app storage
     */
    private ParamStore storage;

    /**
     * Provides the localized texts and items of the modules
     */
    private LocalizationManager navigator;

    /**
     * The module to work with local strings
     */
    public TempFileManager localizer;

    /**
     * The preset manager
     */
    private RecordingSession presetManager;

    /**
     * The session controller
     */
    private SoundPlayer sessionController;

    /**
     * The upper layout of the workspace.
     */
    private LinearLayout topLayout;

    /**
     * The horizontal scroll container for the toolbars
     */
    private HorizontalScrollView scrollContainer;


    /**
     * The layout, which contains the main screen.
     * All screens are sized to fill the whole layout
     */
    private LinearLayout contentLayout;

    /**
     * The layout, which contains the toolbar of current screen
     */
    private LinearLayout toolbarLayout;

    /**
     * Tip settings consulted by showImageChooser; created only after the layout views are found,
     * and handed out by getSettings and getDrawerController.
     */
    private DrawerController drawerController;

    /*
     * Localization keys of the texts of this module
     */
    private static final String keyTitle;

    private static final String keyMessage;

    private static final String keyPresetName;

    public static final String keyOk;

    public static final String keyCancel;

    private static final String keyYes;

    private static final String keyNo;

    private static final String keyNeutral;

    private static final String keyRetry;

    private static final String keyConfirm;

    private static final String keyDismiss;

    private static final String keyHelp;

    /**
     * The hash map for all localizable strings
     */
    private static HashMap localizedStrings = null;

    /**
     * Order matters here: instance and appContext come first because LocalizationManager reads
     * assets through getHostContext; storage precedes the LocalizationManager, which takes its
     * language directory and saved language from it; localizer precedes presetManager, whose
     * arguments go through localize. The layout views are found before the switch because
     * showMainWorkspace and showWorkspace fill them.
     */
    public WorkspaceManager(Context context, SerializablePair parameters) {
        instance = this;
        try {
            OutputStreamWriter f = new OutputStreamWriter(System.out);
            f.flush();
        }
        catch (IOException ex) {

        }
        appContext = context;

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        handler = new Handler();

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        storage = new ParamStore(appContext);

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        navigator = new LocalizationManager(this);

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        localizer = new TempFileManager(this);

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        presetManager = new RecordingSession(this,
                localize(StringDecoder.decode(new byte[]{})),
                localize(StringDecoder.decode(new byte[]{})),
                localize(StringDecoder.decode(new byte[]{}))
        );

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        new NameSetter(this);

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        sessionController = new SoundPlayer();

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        new AppDirWarningScreen(this);


        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        // appContext must be an Activity whose content view holds these ids; findViewById gives
        // null otherwise, and later calls on these fields would then fail.
        topLayout = (LinearLayout) ((Activity) appContext).findViewById(R.id.content_layout);
        scrollContainer = (HorizontalScrollView) ((Activity) appContext).findViewById(R.id.toolbar_holder);
        contentLayout = (LinearLayout) ((Activity) appContext).findViewById(R.id.forms_layout);
        toolbarLayout = (LinearLayout) ((Activity) appContext).findViewById(R.id.empty_toolbar_panel);

        drawerController = new DrawerController(this);

        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        ConverterWorkspace workspace=new ConverterWorkspace(this);
        // Value 0 shows the main workspace, 1 shows a ProcessingDialog view as main content
        // together with a one-button error dialog, 2 does what 0 does and then adds the editor
        // plugin; any other value shows nothing here.
        int format=ConverterLoader.findFormatIndex();
        switch(format){
            case 0:
                setMainWorkspace(workspace);
                showMainWorkspace();

                if (parameters != null && ((PickerAction) parameters.first).ordinal() == 1) {
                    getWorkspace().getClass();
                }
                break;
            case 1:
                ProcessingDialog ws=new ProcessingDialog(this,true,true);
                ws.setTitle(navigator.getText(this, keyNeutral));
                setMainView(ws.getContentView());
                DivUtils.prepare();
                // Image type 3 gives the error icon and button layout 1 a single positive button,
                // whose handler is a FinishRunnable with 1.
                showDialog(StringDecoder.decode(new byte[]{}),
                        navigator.getText(this, keyNo)+ StringDecoder.decode(new byte[]{}),
                        3,1,new FinishRunnable(this,1),null);
                break;
            case 2:
                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
                setMainWorkspace(workspace);

                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
                showMainWorkspace();
                if (parameters != null && ((PickerAction) parameters.first).ordinal() == 1) {
                    getWorkspace().getClass();
                }
                // editor stays null unless this branch runs and loadConverter returns an object;
                // the object is used as an EditorPlugin, typed AUDIO_CONVERTER when
                // ConverterLoader.isAvailable is true and AUDIO_EDITOR otherwise.
                editor=ConverterLoader.loadConverter();
                if(editor!=null){
                    AudioToolType type;
                    type= AudioToolType.AUDIO_EDITOR;
                    if(ConverterLoader.isAvailable())
                        type= AudioToolType.AUDIO_CONVERTER;
                    ((EditorPlugin) editor).init(appContext,type);
                    View v=((EditorPlugin) editor).getView();
                    // The plugin view spans the width and takes its own height; weight 0 keeps it
                    // from sharing the space left in topLayout.
                    topLayout.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams plag=(LinearLayout.LayoutParams)v.getLayoutParams();
                    plag.weight=0;
                    ((EditorPlugin) editor).start();
                }
                break;
        }


        StringDecoder.decode(new byte[]{});
        StringDecoder.decode(new byte[]{});
        if (contentLayout == null) {
            StringDecoder.decode(new byte[]{});
            StringDecoder.decode(new byte[]{});
        }
        else {
            int children = contentLayout.getChildCount();
            if (children == 0) {
                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
            }
            else {
                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
                StringDecoder.decode(new byte[]{});
            }
        }
    }

    /**
     * Posts through the Activity held in appContext, which runs the action at once when already on
     * the UI thread; runOnUiThread and runOnUi are aliases of it.
     */
    public static void runOnUiThread2(Runnable r){
        ((Activity) appContext).runOnUiThread(r);
    }

    public static void runOnUiThread(Runnable r){
        runOnUiThread2(r);
    }

    public static void runOnUi(Runnable r){
        runOnUiThread2(r);
    }

    /**
     * The screens shown, from the first to the one on top
     */
    private static final ArrayList screens = new ArrayList();

    /**
     * The main workspace, the screen the app starts with and returns to
     */
    private static Object mainWorkspace = null;

    /**
     * Stored in a static field, so it outlives this instance and is shared by every
     * WorkspaceManager; showMainWorkspace and getWorkspace read it back.
     */
    public static void setMainWorkspace(Object workspace){
        mainWorkspace = workspace;
    }

    public static Object getMainWorkspace(){
        return mainWorkspace;
    }

    /**
     * Puts the screen on top. A screen shown already is returned to: the screens above it are dropped.
     * @param screen- the screen being shown
     */
    public static void push(ScreenContent screen){
        // indexOf compares with equals. With the stack [A, B, C], pushing B drops C and leaves [A,
        // B]; pushing D instead gives [A, B, C, D]. Since only this method adds, the stack never
        // holds the same screen twice.
        int index = screens.indexOf(screen);
        if (index >= 0) {
            screens.subList(index + 1, screens.size()).clear();
        } else {
            screens.add(screen);
        }
    }

    /**
     * @return the screen on top, or null when none is shown
     */
    public static Object getCurrent(){
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * getCurrentScreen, gc and getCurrentPanel all return the top screen; gc casts it to
     * ScreenContent.
     */
    public static Object getCurrentScreen(){
        return getCurrent();
    }

    public static ScreenContent gc(){
        return (ScreenContent) getCurrent();
    }

    public static Object getCurrentPanel(){
        return getCurrent();
    }

    /**
     * @return the screen to go back to from the one on top: the one below it, or the top one if it is alone
     */
    public static Object getPending(){
        // With [A, B, C] this gives B, with [A] it gives A, and with an empty stack null;
        // refreshCurrentWorkspace tells the single-screen case apart by comparing this with
        // getCurrent.
        return screens.size() > 1 ? screens.get(screens.size() - 2) : getCurrent();
    }

    /**
     * Empties the stack but leaves mainWorkspace set.
     */
    public static void clear(){
        screens.clear();
    }

    public static int count(){
        return screens.size();
    }

    /**
     * Index 0 is the first screen shown; an index outside 0 to count() minus 1 throws
     * IndexOutOfBoundsException.
     */
    public static Object get(int index){
        return screens.get(index);
    }

    /**
     * @return the main workspace, or null before it is made
     */
    public static Object getActiveWorkspace(){
        return mainWorkspace;
    }

    /**
     * Replaces the context used by every static helper and by all dialogs and views built
     * afterwards.
     */
    public static void setAppContext(Context c){
        appContext=c;
    }

    /**
     * Needs appContext set; the flag picks LENGTH_LONG or LENGTH_SHORT.
     */
    public static void showToast(String s, boolean longToast){
        Toast.makeText(appContext,s,longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
                .show();
    }

    static {
        new DisplayMetrics();

        keyTitle = StringDecoder.decode(new byte[]{});

        keyMessage = StringDecoder.decode(new byte[]{});

        keyPresetName = StringDecoder.decode(new byte[]{});

        keyOk = StringDecoder.decode(new byte[]{});

        keyCancel = StringDecoder.decode(new byte[]{});

        keyYes = StringDecoder.decode(new byte[]{});

        keyNo = StringDecoder.decode(new byte[]{});

        keyNeutral = StringDecoder.decode(new byte[]{});

        keyRetry = StringDecoder.decode(new byte[]{});

        keyConfirm = StringDecoder.decode(new byte[]{});

        keyDismiss = StringDecoder.decode(new byte[]{});

        keyHelp = StringDecoder.decode(new byte[]{});
    }

    /**
     * Static access to an instance's LocalizationManager; getNavigator does the same.
     */
    static LocalizationManager navigatorOf(WorkspaceManager context) {
        return context.navigator;
    }

    /**
     * getPresetKey returns the same key.
     */
    static String getPresetNameKey() {
        return keyPresetName;
    }

    static LocalizationManager getNavigator(WorkspaceManager context) {
        return context.navigator;
    }

    static String getPresetKey() {
        return keyPresetName;
    }

    /**
     * Returns the current context
     * @return the current context
     */
    public static Context getContext() {
        return appContext;
    }

    private static Intent buildIntent(String action, String[] MIMETypes) {
        Intent res = new Intent(action);
        if (MIMETypes == null)
            res.setType("*/*");
        else {
            if (MIMETypes.length > 0)
                res.setType(MIMETypes[0]);
            if (MIMETypes.length > 1) {
                res.putExtra(Intent.EXTRA_MIME_TYPES, MIMETypes);
            }
        }

        return res;
    }

    public static String getFilesDirPath() {
        return appContext.getFilesDir().getPath();
    }

    public static ContentResolver getResolver() {
        return getContentResolver();
    }

    /**
     * Returns null before any context is set instead of failing.
     */
    public static ContentResolver getContentResolver() {
        if (appContext != null)
            return appContext.getContentResolver();
        else
            return null;
    }

    public static Context getHostContext() {
        return appContext;
    }

    /**
     * The last WorkspaceManager constructed, set at the very start of its constructor before
     * anything else is built.
     */
    public static WorkspaceManager getInstance() {
        return instance;
    }

    /**
     * Casts the main workspace; null before it is set.
     */
    public static SettingsListener getWorkspace() {
        return (SettingsListener) getMainWorkspace();
    }

    /**
     * Inflated with no parent, so the layout root's layout attributes are not turned into layout
     * parameters.
     */
    public static View inflateLayout(int layout){
        return ((Activity)appContext).getLayoutInflater().inflate(layout, null);
    }

    /**
     * Only one picker result can be waited for: each launch method replaces pendingCallback and
     * all use request code 256, so a second launch before the first result leaves only the newer
     * callback. takePendingCallback hands it out once. The suggested file name is config.json.
     */
    public void launchCreateDocument(String[] MIMETypes, UriCallback callback){
        pendingCallback=callback;
        Intent intent=buildIntent(Intent.ACTION_CREATE_DOCUMENT, MIMETypes);
        intent.putExtra(Intent.EXTRA_TITLE,"config.json");
        ((Activity) appContext).startActivityForResult(intent, 256);
    }

    public void launchOpenTree(UriCallback callback, boolean allowWrite) {
        pendingCallback=callback;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // With allowWrite the persistable-grant flag is added, so the granted tree access can be
        // kept with ContentResolver.takePersistableUriPermission.
        if(allowWrite)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        ((Activity) appContext).startActivityForResult(intent, 256);
    }

    public void launchGetContent(String[] MIMETypes, UriCallback callback) {
        pendingCallback=callback;
        Intent intent=buildIntent(Intent.ACTION_GET_CONTENT, MIMETypes);
        ((Activity) appContext).startActivityForResult(intent, 256);
    }

    public void launchOpenDocuments(UriCallback callback) {
        pendingCallback=callback;
        Intent intent=buildIntent(Intent.ACTION_OPEN_DOCUMENT, null);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        ((Activity) appContext).startActivityForResult(intent, 256);
    }

    /**
     * Below API 33 notifications need no runtime permission, so grantAction runs at once and
     * nothing is stored. From 33 on both actions are stored under NOTIFICATION_PERMISSION for
     * getPermissionCallbacks, and the request with code 4 is made only when the permission is
     * missing; when it is already granted grantAction runs at once. appContext must be a
     * MainActivity.
     */
    public void requestNotificationPermission(Runnable grantAction, Runnable denyAction){
        Permission handle= Permission.NOTIFICATION_PERMISSION;
        if(Build.VERSION.SDK_INT<33){
            grantAction.run();
        } else{
            permissionCallbacks.put(handle,new Runnable[]{grantAction,denyAction});
            if(ContextCompat.checkSelfPermission(appContext,Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED){
                ((MainActivity) appContext).requestPermissions(new String[]{ Manifest.permission.POST_NOTIFICATIONS},4);
            }
            else
                grantAction.run();

        }
    }

    /**
     * Sets toolbar view
     * @param view the view to put on toolbar
     */
    public void setToolbarView(View view)
    {
        // A null view is ignored and the old toolbar stays. The view is detached from any former
        // parent first, since addView throws when a view already has one; its layout params exist
        // only after addView, so the size is set afterwards.
        if (view != null) {
            toolbarLayout.removeAllViews();
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            toolbarLayout.addView(view);
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.requestLayout();
        }
    }

    /**
     * @param view- the view to put in the main layout
     */
    public void setMainView(View view){
        // Same steps as setToolbarView for the content area: null keeps the current content.
        if(view!=null){
            contentLayout.removeAllViews();
            if(view.getParent()!=null)
                ((ViewGroup) view.getParent()).removeView(view);
            contentLayout.addView(view);
            view.getLayoutParams().height= ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.requestLayout();
        }
    }

    /**
     * Shows the dialog to get preset name
     * @param initialName - the proposed preset name
     * @param onConfirm - the action to perform on confirmation
     */
    public void showPresetNameDialog(String initialName,
                                     SelectionCallback onConfirm) {
        // Only OK has a handler, and button layout 3 gives a positive and a neutral button; the
        // title is this fixed text, while showInputDialog takes its title from the caller and
        // starts from an empty name.
        PresetDraft presetDraft = new PresetDraft(initialName);
        HashMap handlers = new HashMap();
        DeferredCallback d=new DeferredCallback(this,onConfirm,presetDraft);
        handlers.put(DialogResult.OK, d);
        showAlert("Preset name", presetDraft.getView(), 3, handlers);
    }

    /**
     * Shows the dialog to get a name
     * @param title - the dialog title
     * @param onConfirm - the action to perform on confirmation
     */
    public void showInputDialog(String title,
                                SelectionCallback onConfirm) {
        PresetDraft presetDraft = new PresetDraft("");
        HashMap handlers = new HashMap();
        handlers.put(DialogResult.OK, new DeferredCallback(this, onConfirm, presetDraft));
        showAlert(title, presetDraft.getView(), 3, handlers);
    }

    public void showMessage(String title, String message, int imageType, int buttonLayout,
                            Runnable yesHandler, Runnable noHandler) {
        showDialog(title, message, imageType, buttonLayout, yesHandler, noHandler);
    }

    /**
     * Shows the dialog with given parameters
     * @param title - the dialog title
     * @param message - the dialog text
     * @param imageType - the kind of the icon shown beside the text
     * @param buttonLayout - the set of the dialog buttons
     * @param yesHandler - the action of the positive button
     * @param noHandler - the action of the negative button
     */
    public void showDialog(String title,
                           String message,
                           int imageType,
                           int buttonLayout,
                           Runnable yesHandler,
                           Runnable noHandler){
        // A null yes or no handler becomes a FinishRunnable with 0, which also always handles
        // CANCEL. Button layouts 1 and 3 map OK, 2 and 4 map YES and NO; 0 throws
        // NullPointerException and any other value maps no buttons. showAlert later uses the same
        // number to pick which buttons appear.
        HashMap handlers=new HashMap();
        Runnable f=new FinishRunnable(this,0);
        if(yesHandler==null)
            yesHandler=f;
        if(noHandler==null)
            noHandler=f;
        handlers.put(DialogResult.CANCEL,f);
        DialogResult yes;
        DialogResult no;
        switch(buttonLayout){
            case 0:
                throw new NullPointerException();
            case 1:
                yes=DialogResult.OK;
                handlers.put(yes,yesHandler);
                break;
            case 2:
                yes=DialogResult.YES;
                no=DialogResult.NO;
                handlers.put(yes,yesHandler);
                handlers.put(no,noHandler);
                break;
            case 3:
                yes=DialogResult.OK;
                handlers.put(yes,yesHandler);
                break;
            case 4:
                yes=DialogResult.YES;
                no=DialogResult.NO;
                handlers.put(yes,yesHandler);
                handlers.put(no,noHandler);
                break;
        }
        int id=0;
        // Image types 1 to 4 pick the info, warning, error and confirm icons; 0 throws, and other
        // values leave resource id 0, which sets no drawable.
        switch(imageType){
            case 0:
                throw new NullPointerException();
            case 1:
                id= R.drawable.info_icon;
                break;
            case 2:
                id=R.drawable.warning_icon;
                break;
            case 3:
                id=R.drawable.error_icon;
                break;
            case 4:
                id=R.drawable.confirm_icon;
                break;
        }
        GridLayout gl=new GridLayout(appContext);
        // Sizes are in dp scaled by density: at density 2.0 the icon is 100 by 100 pixels and the
        // margin 24 pixels.
        float scaleFactor=appContext.getResources().getDisplayMetrics().density;
        gl.setColumnCount(2);
        ImageView im=new ImageView(appContext);
        im.setImageResource(id);
        TextView tw=new TextView(appContext);
        tw.setTextSize(16);
        int imageDim=(int)(50*scaleFactor);
        gl.addView(im,imageDim,imageDim);
        // The text sits in row 0, column 1 with weight 1 and width 0, so it takes the width left
        // beside the icon instead of its own measured width.
        GridLayout.LayoutParams glp=new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1,1.0F));
        gl.addView(tw,glp);
        glp=(GridLayout.LayoutParams)tw.getLayoutParams();
        int margin=(int)(12*scaleFactor);
        glp.leftMargin=margin;
        glp.setGravity(Gravity.CENTER_VERTICAL| Gravity.FILL_HORIZONTAL);
        glp.width=0;
        im.setAdjustViewBounds(true);
        tw.setText(message);
        gl.setPadding(margin,margin,margin,0);
        showAlert(title,gl,buttonLayout,handlers);
    }

    /**
     * Shows the dialog with given properties
     * @param title - the dialog title
     * @param content - the View representing the dialog content
     * @param buttonLayout - the set of the dialog buttons, 0 for none
     * @param handlers - the map with callback actions for each dialog buttons
     */
    public void showAlert(String title, View content, int buttonLayout, HashMap handlers)
    {
        // A dialog still open from an earlier call is closed first, so these dialogs never stack.
        // The dialog cannot be cancelled with back or an outside touch, so with button layout 0 or
        // an unknown value, which add no buttons, it stays until another dialog replaces it or it
        // is dismissed from code.
        if(currentDialog!=null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext,R.style.Theme_AppCompat_Dialog_Alert);
        builder.setCancelable(false);
        // A content view is detached from any previous parent, since an earlier dialog may still
        // hold it.
        if (content instanceof View) {
            ViewParent parent = content.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(content);
            builder.setView(content);
        }
        else if ((Object) content instanceof String)
            builder.setMessage((String) (Object) content);
        builder.setTitle(title);
        // Button labels come from the button section of this module's defaults through getString;
        // each layout and button passes its own number, from 0 to 7, to DialogButtonListener.
        switch(buttonLayout){
            case 1:
                builder.setPositiveButton(navigator.getString(this, keyRetry), new DialogButtonListener(handlers, 6));
                break;
            case 2:
                builder.setPositiveButton(navigator.getString(this, keyConfirm), new DialogButtonListener(handlers, 7));
                builder.setNegativeButton(navigator.getString(this, keyDismiss), new DialogButtonListener(handlers, 0));
                break;
            case 3:
                builder.setPositiveButton(navigator.getString(this, keyRetry), new DialogButtonListener(handlers, 1));
                builder.setNeutralButton(navigator.getString(this, keyHelp), new DialogButtonListener(handlers, 2));
                break;
            case 4:
                builder.setPositiveButton(navigator.getString(this, keyConfirm), new DialogButtonListener(handlers, 3));
                builder.setNegativeButton(navigator.getString(this, keyDismiss), new DialogButtonListener(handlers, 4));
                builder.setNeutralButton(navigator.getString(this, keyHelp), new DialogButtonListener(handlers, 5));
                break;
        }
        currentDialog=builder.create();
        // The buttons and title view are looked up only after show, because AlertDialog creates
        // them when first shown; the buttons get a 30 dp height and 4 dp left margin, the title 6
        // dp side and 2 dp top and bottom padding.
        currentDialog.show();
        float scFactor=appContext.getResources().getDisplayMetrics().density;
        int buttonHeight=(int)(30*scFactor);
        int margin=(int)(4*scFactor);
        int textMargin=(int)(6*scFactor);
        int verticalMargin=(int)(2*scFactor);
        View w=currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        View w2=currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        View w3=currentDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        TextView tw=(TextView)currentDialog.findViewById(R.id.alertTitle);
        if(tw!=null){
            tw.setPadding(textMargin,verticalMargin,textMargin,verticalMargin);
        }
        // getButton returns null for a button the layout did not add, so each is adjusted only
        // when present.
        if(w!=null) {
            ViewGroup.MarginLayoutParams button=(ViewGroup.MarginLayoutParams)w.getLayoutParams();
            button.height = buttonHeight;
            button.leftMargin = margin;
            w.requestLayout();
        }
        if(w2!=null) {
            ViewGroup.MarginLayoutParams button=(ViewGroup.MarginLayoutParams)w2.getLayoutParams();
            button.height = buttonHeight;
            button.leftMargin = margin;
            w2.requestLayout();
        }
        if(w3!=null) {
            ViewGroup.MarginLayoutParams button=(ViewGroup.MarginLayoutParams)w3.getLayoutParams();
            button.height = buttonHeight;
            button.leftMargin = margin;
            w3.requestLayout();
        }
    }

    /**
     * Shows the dialog with the items of the given module for the given ids
     * @param buf- the module the items belong to
     * @param imageIDs- the ids of the items
     */
    public void showImageChooser(ItemizedModule buf,
                                 List imageIDs){
        // Nothing happens while tips are off. An id already shown, or with no item in the language
        // file or the module, is skipped; an item without an image is still shown. Every found
        // item is marked shown before the dialog opens, each mark saving storage.
        // DrawerController.open reaches here with one id.
        if(!drawerController.isDisabled()) {
            ArrayList items=new ArrayList();
            HashMap items2=new HashMap();
            for(Object imageID : imageIDs){
                if (drawerController.shouldShow(buf, (String) imageID)) {
                    CategoryItem i = navigator.getItem(buf, (String) imageID);
                    if (i != null) {
                        Bitmap map = navigator.getImage(buf, (String) imageID);
                        items.add(i);
                        if (map != null)
                            items2.put((String) imageID, map);
                    }
                }
            }
            for(Object item : items){
                drawerController.markShown(buf, ((CategoryItem) item).getId());
            }
            // The dialog has no buttons and cannot be cancelled; closing is left to the
            // DismissRunnable handed to TipDialog. It is not kept in currentDialog, so showAlert
            // and showWorkspace do not dismiss it.
            if(items.size()>0){
                AlertDialog.Builder builder=new AlertDialog.Builder(appContext);
                TipDialog tip=new TipDialog(items,items2);
                builder.setView(tip.getLayout());
                builder.setCancelable(false);
                builder.setNegativeButton(null, null);
                builder.setPositiveButton(null, null);
                builder.setNeutralButton(null, null);

                Dialog dialog=builder.create();
                dialog.show();
                tip.setOnFinished(new DismissRunnable(dialog,0));
            }
        }
    }

    /**
     * With the stack [A, B, C] the pending screen is B, and showing it lets push drop C, leaving
     * [A, B]. With one screen or none the two are equal and the app returns to the main workspace
     * instead.
     */
    public void refreshCurrentWorkspace(){
        ScreenContent w1=(ScreenContent) getCurrent();
        ScreenContent w2=(ScreenContent)getPending();
        if(w2!=w1){
            showWorkspace(w2);
        }
        else
            showMainWorkspace();
    }

    /**
     * Shows the processing dialog and schedules the given task.
     * @param runnable- the task to execute
     * @param message- the message to display while executing the task
     * @param StopClickListener- the action handed to the task callback
     * @param validateOnStop- passed to the processing dialog
     * @param job- the action handed to the stop listener of the dialog
     */
    public void showProgressDialog(
            Converter runnable,
            String message,
            Runnable StopClickListener,
            boolean validateOnStop, Runnable job){
        // The dialog becomes the top screen through showWorkspace, so refreshCurrentWorkspace
        // later returns to the screen below it. The task goes to saveDebouncer, built with a 300
        // ms value, together with a TaskCallback carrying the dialog and StopClickListener; the
        // dialog's own stop listener carries job.
        ProcessingDialog dlg=new ProcessingDialog(this,
                true,true);
        dlg.setMessage(message);
        dlg.setOnStopListener(new StopClickListener(this,runnable,
                job));
        dlg.setValidateOnStop(validateOnStop);
        showWorkspace(dlg);
        saveDebouncer.schedule(
                runnable,
                new TaskCallback(
                        this,runnable,
                        dlg,StopClickListener
                ));
    }

    /**
     * Shows the given workspace
     * @param workspace - the workspace to show
     */
    public void showWorkspace(ScreenContent workspace) {
        // The scroll offset of the toolbar being replaced is saved in its selectedPosition and
        // restored when that toolbar is shown again, so each screen keeps its toolbar position.
        View head=scrollContainer.getChildAt(0);
        if(head!=null &&
                (head instanceof Toolbar)){
            ((Toolbar)head).selectedPosition=scrollContainer.getScrollX();
        }
        if(currentDialog!=null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        push(workspace);
        // A null presenter, content or bottom view leaves the previous one in place rather than
        // emptying that area.
        Toolbar presenter = workspace.getPresenter();
        if (presenter != null) {
            scrollContainer.removeAllViews();
            if(presenter.getParent()!=null)
                ((ViewGroup) presenter.getParent()).removeView(workspace.getPresenter());
            scrollContainer.addView(presenter,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            scrollContainer.setScrollX(presenter.selectedPosition);
        }
        if(workspace.getContentView()!=null) {
            contentLayout.removeAllViews();
            if(workspace.getContentView().getParent()!=null)
                ((ViewGroup)workspace.getContentView().getParent()).removeView(workspace.getContentView());
            contentLayout.addView(workspace.getContentView());
            workspace.getContentView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if(workspace.getEmptyView()!=null){
            toolbarLayout.removeAllViews();
            View toolbar=workspace.getEmptyView();
            if(toolbar.getParent()!=null)
                ((ViewGroup)toolbar.getParent()).removeView(toolbar);
            toolbarLayout.addView(toolbar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        }
        topLayout.requestLayout();
        // The player is reset on every screen change.
        sessionController.reset();
    }

    /**
     * Returns to the main workspace
     */
    public void showMainWorkspace() {
        // Stops playback still in progress before the reset, trims preset markers past the end,
        // then empties the stack so the main workspace becomes its only screen. The main workspace
        // must be set, or showWorkspace fails on the null screen.
        if(currentDialog!=null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (sessionController.getState() == ProcessState.IN_PROCESS)
            sessionController.stop();
        sessionController.reset();
        presetManager.getClass();
        presetManager.removeMarkersPastEnd();
        presetManager.getClass();
        clear();
        showWorkspace((ScreenContent) getMainWorkspace());
    }

    /**
     * Adds action to be performed on application shutdown
     * @param action - the action to be performed
     */
    public void addPendingAction(Runnable action) {
        // Actions are kept for the life of the object in the order added.
        pendingActions.add(action);
    }

    /**
     * Closes the application, performing all pending actions
     */
    public void exitApp() {
        // Uses the static instance, the last WorkspaceManager built, rather than this; pending
        // actions run before the activity finishes.
        instance.sessionController.reset();
        runPendingActions();
        ((Activity) appContext).finish();
    }

    /**
     * Runs all pending actions. This function can be blocked on slow actions
     */
    public void runPendingActions(){
        // Runs on the calling thread in insertion order and skips null entries; the list is not
        // emptied, so a second call runs every action again.
        if(pendingActions!=null){
            for(Object e : pendingActions){
                Runnable action=(Runnable)e;
                if(action!=null)
                    action.run();
            }
        }
    }

    /** {@inheritDoc}*/
    @Override
    public Map getDefaultLocalizedStrings() {
        // Built once and cached in a static field. The button section holds the four labels
        // showAlert asks for; the header section holds the other texts, which getText finds in the
        // seventh searched section, after button, menu, dialog, hint, error and message.
        if (localizedStrings == null) {
            localizedStrings = new HashMap();
            HashMap staticStrings = new HashMap();
            staticStrings.put(keyTitle, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyMessage, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyPresetName, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyOk, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyCancel, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyYes, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyNo, StringDecoder.decode(new byte[]{}));
            staticStrings.put(keyNeutral, StringDecoder.decode(new byte[]{}));
            HashMap buttonStrings = new HashMap();
            buttonStrings.put(keyRetry, StringDecoder.decode(new byte[]{}));
            buttonStrings.put(keyConfirm, StringDecoder.decode(new byte[]{}));
            buttonStrings.put(keyDismiss, StringDecoder.decode(new byte[]{}));
            buttonStrings.put(keyHelp, StringDecoder.decode(new byte[]{}));
            localizedStrings.put(LocalizationManager.buttonKey, buttonStrings);
            localizedStrings.put(LocalizationManager.headerKey, staticStrings);
        }
        return localizedStrings;
    }

    /** {@inheritDoc}*/
    @Override
    public String getLocalizationModuleName() {
        return StringDecoder.decode(new byte[]{});
    }

    /**
     * Set only by the constructor's format 2 branch when ConverterLoader.loadConverter returns an
     * object; null otherwise.
     */
    private EditorView editor = null;

    public EditorView getEditor(){
        return editor;
    }

    public void showFeedbackPrompt(){
        try {
            DataOutputStream f = new DataOutputStream(System.out);
            f.flush();
        }
        catch (Exception e){

        }
        // The main workspace must be a ConverterWorkspace; each call adds another labeled button
        // with the info icon and a ReportClickListener to its toolbar.
        Toolbar panel=((ConverterWorkspace)getWorkspace()).getToolbar();
        ReportClickListener listener=new ReportClickListener(this);
        panel.addLabeledButton(R.drawable.info_icon,listener, StringDecoder.decode(new byte[]{}));
    }

    public Handler getHandler(){
        return handler;
    }

    /**
     * Returns the waiting picker callback once and clears it, so a second call gives null.
     */
    public UriCallback takePendingCallback() {
        UriCallback result=pendingCallback;
        pendingCallback=null;
        return result;
    }

    public LocalizationManager getLocalizationManager() {
        return navigator;
    }

    public LocalizationManager getLocalization() {
        return navigator;
    }

    public LocalizationManager getLocalizer() {
        return navigator;
    }

    public LocalizationManager getStringResolver() {
        return navigator;
    }

    public ParamStore getPreferencesManager() {
        return storage;
    }

    public DrawerController getSettings() {
        return drawerController;
    }

    /**
     * Closes the screen on top, going back to the one below it
     */
    public void closeScreen() {
        // closeScreen, refreshWorkspace and refreshContent all go back one screen through
        // refreshCurrentWorkspace.
        refreshCurrentWorkspace();
    }

    public void refreshWorkspace() {
        refreshCurrentWorkspace();
    }

    public void refreshContent() {
        refreshCurrentWorkspace();
    }

    /**
     * Gets the value for the given key
     * @param key - the key to get the value for
     * @return the value for the given key
     */
    public synchronized String localize(String key) {
        // Delegates to TempFileManager.createFile; the constructor calls it for the
        // RecordingSession arguments, so localizer must exist first.
        return localizer.createFile(key);
    }

    public Runnable[] getPermissionCallbacks(int permissionIndex) {
        // The index is a Permission ordinal; an index out of range throws, and a permission never
        // requested gives null.
        return (Runnable[]) permissionCallbacks.get(Permission.values()[permissionIndex]);
    }

    public ParamStore getStorage() {
        return storage;
    }

    public RecordingSession getPresetManager() {
        return presetManager;
    }

    public SoundPlayer getSessionController() {
        return sessionController;
    }

    public DrawerController getDrawerController(){
        return drawerController;
    }

    /**
     * Notifies all workspaces that take results and shows the views of the current workspace again
     */
    public void refreshViews(){

        // Every screen on the stack that is a ResultCallback is told, from the bottom up. Then the
        // top screen's views are put back, so the stack must not be empty. Unlike showWorkspace,
        // the presenter goes in without a saved scroll position or explicit layout params, and
        // null content or bottom views keep what is shown.
        for(int i = 0; i< count(); i++){
            ScreenContent workspace=(ScreenContent)get(i);
            if(workspace instanceof ResultCallback){
                ((ResultCallback)workspace).onResult(this);
            }
        }
        ScreenContent topWorkspace=(ScreenContent)getCurrent();
        View presenter=topWorkspace.getPresenter();
        if(presenter!=null){
            scrollContainer.removeAllViews();
            if(presenter.getParent()!=null)
                ((ViewGroup)presenter.getParent()).removeView(presenter);
            scrollContainer.addView(presenter);
        }
        setMainView(topWorkspace.getContentView());
        setToolbarView(topWorkspace.getEmptyView());
    }
}
