/*
 * Builds the audio-converter workspace: a file list of queued conversion tasks, a toolbar of
 * actions and a footer with destination-folder and output-format drop-downs. The constructor
 * starts and binds the task service, takes a wake lock, seeds default settings, adds the toolbar
 * buttons and their listeners, then builds the footer. The footer build restores the last
 * destination and format from the settings store. A task manager owns the task list that
 * reloadFileList and updateFileList draw into the file list, row by row. getLabelTable hands the
 * localizer one string table per category, keyed by the constants below. The task manager must be
 * set before reload, updateFileList or reloadFileList run, since each dereferences it without a
 * null check; cancelConversion alone checks it.
 */
package ru.syleno.audio.audioconverter.controls.workspaces;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.syleno.audio.audioeditor.codecs.CodecProfile;
import ru.syleno.audio.audioeditor.codecs.FormatInfo;
import ru.syleno.audio.audioeditor.codecs.FormatRegistry;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownMode;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.ItemListSource;
import ru.syleno.audio.audioeditor.controls.toolbar.Toolbar;
import ru.syleno.audio.audioeditor.controls.toolbar.ToolbarButton;
import ru.syleno.audio.audioeditor.controls.tools.FolderListAdapter;
import ru.syleno.audio.audioeditor.controls.tools.filexplorers.FileListView;
import ru.syleno.audio.audioeditor.controls.tools.filexplorers.ItemMode;
import ru.syleno.audio.audioeditor.controls.workspaces.footer.FooterMenu;
import ru.syleno.audio.audioeditor.core.Configurable;
import ru.syleno.audio.audioeditor.core.EditorHost;
import ru.syleno.audio.audioeditor.core.FileUtils;
import ru.syleno.audio.audioeditor.core.Localizable;
import ru.syleno.audio.audioeditor.core.Localizer;
import ru.syleno.audio.audioeditor.core.Permission;
import ru.syleno.audio.audioeditor.core.SettingsStore;
import strings.StringDecoder;
import ru.syleno.audio.audioeditor.R;

public final class ConverterMode implements Workspace, Localizable, Configurable {
    /**
     * Static cache of the localization tables, shared by every instance and filled on the first
     * getLabelTable call; later calls return the same map.
     */
    private static Map helpTexts;
    /**
     * Tooltip keys for the toolbar buttons. Each is passed to strings.getTooltip in the
     * constructor and must match a key put into the tooltips table in getLabelTable.
     */
    private static final String OPEN_LABEL = StringDecoder.decode(new byte[]{});
    private static final String REMOVE_LABEL = StringDecoder.decode(new byte[]{});
    private static final String REMOVE_ALL_LABEL = StringDecoder.decode(new byte[]{});
    private static final String EFFECTS_LABEL = StringDecoder.decode(new byte[]{});
    private static final String SETTINGS_LABEL = StringDecoder.decode(new byte[]{});
    private static final String TAGS_LABEL = StringDecoder.decode(new byte[]{});
    private static final String START_LABEL = StringDecoder.decode(new byte[]{});
    private static final String OPTIONS_LABEL = StringDecoder.decode(new byte[]{});
    /**
     * Label keys for the two footer captions, looked up with strings.getLabel in buildFooter.
     */
    private static final String DEST_LABEL = StringDecoder.decode(new byte[]{});
    private static final String FORMAT_LABEL = StringDecoder.decode(new byte[]{});
    /**
     * These keys are package-private, so other classes in this package can look up the same
     * entries in the label, button, title and hint tables.
     */
    static final String LABEL_1 = StringDecoder.decode(new byte[]{});
    static final String LABEL_2 = StringDecoder.decode(new byte[]{});
    static final String LABEL_3 = StringDecoder.decode(new byte[]{});
    static final String LABEL_4 = StringDecoder.decode(new byte[]{});
    static final String BUTTON_1 = StringDecoder.decode(new byte[]{});
    static final String BUTTON_2 = StringDecoder.decode(new byte[]{});
    static final String BUTTON_3 = StringDecoder.decode(new byte[]{});
    static final String TITLE_1 = StringDecoder.decode(new byte[]{});
    static final String TITLE_2 = StringDecoder.decode(new byte[]{});
    static final String HINT_1 = StringDecoder.decode(new byte[]{});
    static final String HINT_2 = StringDecoder.decode(new byte[]{});
    static final String HINT_3 = StringDecoder.decode(new byte[]{});
    static final String HINT_4 = StringDecoder.decode(new byte[]{});
    static final String HINT_5 = StringDecoder.decode(new byte[]{});
    /**
     * Status keys that updateFileList shows per row; each is registered in the messages table of
     * getLabelTable.
     */
    private static final String STATUS_DECODING = StringDecoder.decode(new byte[]{});
    private static final String STATUS_PROCESSING = StringDecoder.decode(new byte[]{});
    private static final String STATUS_CANCELLED = StringDecoder.decode(new byte[]{});
    private static final String STATUS_ENCODING = StringDecoder.decode(new byte[]{});
    private static final String STATUS_WAITING = StringDecoder.decode(new byte[]{});
    private static final String STATUS_DONE = StringDecoder.decode(new byte[]{});
    private static final String STATUS_ERROR = StringDecoder.decode(new byte[]{});
    private static final String STATUS_CONVERTING = StringDecoder.decode(new byte[]{});
    /**
     * Key for the footer menu title, read through strings.getMessage when buildFooter sets up the
     * menu.
     */
    private static final String FOOTER_MENU_TITLE = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_1 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_2 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_3 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_4 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_5 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_6 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_7 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_8 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_9 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_10 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_11 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_12 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_13 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_14 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_15 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_16 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_17 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_18 = StringDecoder.decode(new byte[]{});
    /**
     * Unlike the other message keys, these three are private, so only this class can use them.
     */
    private static final String MESSAGE_19 = StringDecoder.decode(new byte[]{});
    private static final String MESSAGE_20 = StringDecoder.decode(new byte[]{});
    private static final String MESSAGE_21 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_22 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_23 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_24 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_25 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_26 = StringDecoder.decode(new byte[]{});
    static final String MESSAGE_27 = StringDecoder.decode(new byte[]{});
    FooterMenu footerMenu;
    ViewGroup footer;
    /**
     * View returned by getRootView; buildFooter and reload both point it at the footer.
     */
    ViewGroup rootView;
    /**
     * Codec profile built in buildFooter from the stored format name.
     */
    CodecProfile profile;
    String currentFile;
    /**
     * Holds the tasks list whose elements are cast to ConversionTask; row i of the file list shows
     * task i.
     */
    ConverterMode$TaskManager taskManager;
    DropDownList destinationList;
    DropDownList formatList;
    Map extras = new HashMap<>();
    /**
     * Keys used both in the in-memory settings map and in the host's settings store, so defaults
     * and saved values share one name.
     */
    final String DEST_KEY = StringDecoder.decode(new byte[]{});
    final String FORMAT_KEY = StringDecoder.decode(new byte[]{});
    /**
     * Default settings handed out by getSettings; the constructor fills the destination and format
     * entries.
     */
    private Map settings = new HashMap<>();
    EditorHost activity;
    Localizer strings;
    private Intent serviceIntent;
    private ServiceConnection connection;
    /**
     * Wake lock taken in the constructor while this workspace exists.
     */
    PowerManager.WakeLock wakeLock;
    Toolbar toolbar;
    ToolbarButton removeButton;
    ToolbarButton effectsButton;
    ToolbarButton tagsButton;
    private ToolbarButton startButton;
    FileListView fileExplorer;

    @Override
    public final Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Order matters: strings must be set before any getTooltip call and before buildFooter, which
     * reads this.strings for the footer captions.
     */
    public ConverterMode(EditorHost activity) {
        this.activity = activity;
        strings = activity.getLocalizer();
        Context context = EditorHost.getContext();
        // The intent names the task manager class as the service to run.
        serviceIntent = new Intent(context, ConverterMode$TaskManager.class);
        connection = new TaskServiceConnection(this);
        // Starting the service before binding keeps it running after the connection is unbound,
        // until it is stopped.
        EditorHost.getContext().startService(serviceIntent);
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not already
        // running.
        EditorHost.getContext().bindService(serviceIntent, connection, 1);
        // "power" is Context.POWER_SERVICE, and level 1 is PARTIAL_WAKE_LOCK, which keeps the CPU
        // running while the screen may turn off.
        wakeLock = ((PowerManager) EditorHost.getContext().getSystemService("power"))
                .newWakeLock(1,
                StringDecoder.decode(new byte[]{}));
        // Acquired without a timeout, so the lock stays held until release is called on it.
        wakeLock.acquire();
        // Default destination: the first existing candidate folder, else the storage root
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + StringDecoder.decode(new byte[]{}));
        if (!file.exists()) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + StringDecoder.decode(new byte[]{}));
            if (!file.exists()) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }
        // Only in-memory defaults; the drop-downs are set from the settings store in buildFooter
        // and from this map in restoreSelections.
        settings.put(DEST_KEY, file.getPath());
        settings.put(FORMAT_KEY, new FormatRegistry().getDefault().getName());
        // Buttons appear in the order they are added. Only the three built with the extra true
        // argument are kept in fields, so other code can reach them later.
        toolbar = new Toolbar(this.activity);
        toolbar.addButton(R.drawable.toolbar_icon_fileopen, new OpenFilesListener(this), strings.getTooltip(this, OPEN_LABEL));
        removeButton = toolbar.addButton(R.drawable.toolbar_icon_itemremove, new RemoveItemListener(this), strings.getTooltip(this, REMOVE_LABEL),
                true);
        toolbar.addButton(R.drawable.toolbar_icon_removeall_r, new RemoveAllListener(this), strings.getTooltip(this, REMOVE_ALL_LABEL));
        toolbar.addSeparator();
        effectsButton = toolbar.addButton(R.drawable.toolbar_icon_specialfx, new EffectsListener(this), strings.getTooltip(this, EFFECTS_LABEL),
                true);
        toolbar.addButton(R.drawable.toolbar_icon_settings, new FormatSettingsListener(this), strings.getTooltip(this, SETTINGS_LABEL));
        tagsButton = toolbar.addButton(R.drawable.toolbar_icon_tags, new TagsListener(this), strings.getTooltip(this, TAGS_LABEL), true);
        startButton = toolbar.addButton(R.drawable.toolbar_icon_start, new StartListener(this), strings.getTooltip(this, START_LABEL));
        toolbar.addSeparator();
        toolbar.addButton(R.drawable.toolbar_icon_settings, new OptionsListener(this), strings.getTooltip(this, OPTIONS_LABEL));
        // The file list is the content view; its change listener gets this workspace.
        fileExplorer = new FileListView(this.activity);
        fileExplorer.setOnChangeListener(new FileListListener(this));
        // Must run after the toolbar and file list exist and before the host listener is added, so
        // rootView and both drop-downs are set when host events arrive.
        buildFooter();
        activity.addListener(new WorkspaceEventListener(this));
    }

    public final ServiceConnection getServiceConnection() {
        return connection;
    }

    @Override
    public final View getContentView() {
        return fileExplorer;
    }

    /**
     * Reinstalls the footer after other views may have replaced rootView. All tasks are cancelled
     * before updateFileList, so the rows show whatever statuses cancelAll leaves. The footer is
     * then handed back to the host.
     */
    public final void reload() {
        this.rootView = this.footer;
        this.taskManager.cancelAll();
        this.updateFileList();
        this.toolbar.reset();
        this.activity.setFooter(this.footer);
    }

    @Override
    public final Map getSettings() {
        return this.settings;
    }

    /**
     * Applies the in-memory settings to the drop-downs, so the values chosen in the constructor
     * win unless something changed the map.
     */
    @Override
    public final void restoreSelections() {
        if (!(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music")).exists() && !(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sound")).exists()) {
            new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        // Switches the host's settings store to this workspace's section; the selections below
        // come from the settings map, not from the store.
        this.activity.getSettingsStore().setSection(StringDecoder.decode(new byte[]{}));
        this.formatList.setSelection((String) this.settings.get(this.FORMAT_KEY));
        this.destinationList.setSelection((String) this.settings.get(this.DEST_KEY));
    }

    /**
     * Only dismisses the task manager's notification. The null check lets this run before a task
     * manager is set, doing nothing then.
     */
    public final void cancelConversion() {
        if (this.taskManager != null) {
            this.taskManager.dismissNotification();
        }
    }

    /**
     * Inflates the footer layout, wires the two drop-downs and the footer menu, and restores the
     * saved destination and format.
     */
    private void buildFooter() {
        Localizer localizer = this.activity.getLocalizer();
        // The footer layout is cast to TableLayout here, so its root view has to be a TableLayout.
        this.footer = (TableLayout) EditorHost.inflate(R.layout.footer_converter);
        this.destinationList = (DropDownList) this.footer.findViewById(R.id.footer_converter_ddl_dest);
        this.formatList = (DropDownList) this.footer.findViewById(R.id.footer_converter_ddl_fmt);
        this.formatList.setAlignment(0);
        this.formatList.setMode(DropDownMode.COMPACT);
        // Storage read permission is requested here, before the folder list is attached. The
        // granted and denied outcomes go to the two listener objects.
        this.activity.requestPermission(Permission.READ_EXTERNAL_STORAGE, "android.permission.READ_EXTERNAL_STORAGE",
                new PermissionGrantedListener(this), new PermissionDeniedListener(this, localizer));
        FolderListAdapter folders = new FolderListAdapter(this.activity);
        // The folder source is attached before setSelection further down, so the stored folder can
        // be matched against its items.
        this.destinationList.setSource(folders);
        this.destinationList.setMode(DropDownMode.COMPACT);
        this.destinationList.setAlignment(0);
        ItemListSource formats = new ItemListSource(this.activity);
        // Each format becomes an item whose text is its name and whose value is the FormatInfo
        // itself.
        FormatInfo[] formatInfos = CodecProfile.getFormats();

        for (FormatInfo format : formatInfos) {
            formats.addItem(format.getName(), format);
        }

        ((TextView) this.footer.findViewById(R.id.footer_converter_tv_dest)).setText(this.strings.getLabel(this, DEST_LABEL));
        ((TextView) this.footer.findViewById(R.id.footer_converter_tv_fmt)).setText(this.strings.getLabel(this, FORMAT_LABEL));
        // The format source is set before the stored format is selected, so the selection has
        // items to match.
        this.formatList.setSource(formats);
        this.footerMenu = new FooterMenu(this.activity);
        this.footerMenu.setCloseOnSelect(true);
        this.footerMenu.setTitle(this.strings.getMessage(this, FOOTER_MENU_TITLE));
        this.footerMenu.setOnItemListener(new FooterItemListener(this));
        this.footerMenu.setOnShowListener(new FooterOpenListener(this));
        SettingsStore store = this.activity.getSettingsStore();
        String stored = store.get(this, this.DEST_KEY);
        // A stored destination goes through FileUtils.checkDirectory first. A null value, meaning
        // nothing saved yet, goes straight to setSelection.
        if (stored != null) {
            stored = FileUtils.checkDirectory(stored);
        }

        this.destinationList.setSelection(stored);
        stored = store.get(this, this.FORMAT_KEY);
        this.formatList.setSelection(stored);
        // The profile is built from the stored format name, which is null if nothing was saved
        // before.
        this.profile = CodecProfile.create(stored, this.activity);
        this.rootView = this.footer;
    }

    // Progress is weighted across the decoding, effects and encoding stages
    final void updateFileList() {
        // Worked numbers for a stage at 60: decoding gives 30 without effects or 20 with them;
        // processing gives 60/3+33 = 53; encoding gives 60/2+50 = 80, or 60/3+66 = 86. With
        // integer division, 100/3 = 33, so decoding with effects tops out at 33, where processing
        // starts, and processing tops out at 66, where encoding starts. Without effects, decoding
        // ends at 50, where encoding begins.
        for (int index = 0; index < this.taskManager.tasks.size(); ++index) {
            ConversionTask task = (ConversionTask) this.taskManager.tasks.get(index);
            // The status checks are separate ifs, not else-ifs; each row gets one branch only
            // because a task holds a single status at a time.
            if (task.status == TaskStatus.CANCELLED) {
                this.fileExplorer.setItemMode(index, ItemMode.TEXT);
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_CANCELLED));
            }

            int progress;
            if (task.status == TaskStatus.DECODING) {
                this.fileExplorer.setItemMode(index, ItemMode.PROGRESS);
                progress = task.decoder.getProgress() / 2;
                if (task.effectOptions != null) {
                    progress = task.decoder.getProgress() / 3;
                }

                this.fileExplorer.setItemProgress(index, progress);
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_DECODING));
            }

            // Converting shows the decoder's raw 0 to 100 progress with no stage weighting.
            if (task.status == TaskStatus.CONVERTING) {
                this.fileExplorer.setItemMode(index, ItemMode.PROGRESS);
                this.fileExplorer.setItemProgress(index, task.decoder.getProgress());
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_CONVERTING));
            }

            if (task.status == TaskStatus.PROCESSING) {
                this.fileExplorer.setItemMode(index, ItemMode.PROGRESS);
                this.fileExplorer.setItemProgress(index, task.processor.getProgress() / 3 + 33);
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_PROCESSING));
            }

            if (task.status == TaskStatus.ENCODING) {
                this.fileExplorer.setItemMode(index, ItemMode.PROGRESS);
                progress = task.encoder.getProgress() / 2 + 50;
                if (task.effectOptions != null) {
                    progress = task.encoder.getProgress() / 3 + 66;
                }

                this.fileExplorer.setItemProgress(index, progress);
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_ENCODING));
            }

            // Waiting, done, cancelled and error rows switch to text mode, so they show a status
            // string in place of a progress bar.
            if (task.status == TaskStatus.WAITING) {
                this.fileExplorer.setItemMode(index, ItemMode.TEXT);
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_WAITING));
            }

            if (task.status == TaskStatus.DONE) {
                this.fileExplorer.setItemMode(index, ItemMode.TEXT);
                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_DONE));
            }

            if (task.status == TaskStatus.ERROR) {
                this.fileExplorer.setItemMode(index, ItemMode.TEXT);
                // A null task.error leaves the detail empty. If getMessage itself returns null,
                // string concatenation prints it as "null".
                String message = "";
                if (task.error != null) {
                    message = task.error.getMessage();
                }

                this.fileExplorer.setItemStatus(index, this.strings.getMessage(this, STATUS_ERROR) + ": " + message);
            }
        }

    }

    /**
     * Builds six category maps once, keyed by the label constants, and nests them under the
     * Localizer category keys. Each key must sit in the category its lookup uses, for example a
     * status key in messages, since strings.getMessage reads from there.
     */
    @Override
    public final Map getLabelTable() {
        if (helpTexts == null) {
            Map tooltips = new HashMap<>();
            tooltips.put(OPEN_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(REMOVE_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(REMOVE_ALL_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(EFFECTS_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(TAGS_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(SETTINGS_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(START_LABEL, StringDecoder.decode(new byte[]{}));
            tooltips.put(OPTIONS_LABEL, StringDecoder.decode(new byte[]{}));
            Map labels = new HashMap<>();
            labels.put(DEST_LABEL, StringDecoder.decode(new byte[]{}));
            labels.put(FORMAT_LABEL, StringDecoder.decode(new byte[]{}));
            labels.put(LABEL_1, StringDecoder.decode(new byte[]{}));
            labels.put(LABEL_2, StringDecoder.decode(new byte[]{}));
            labels.put(LABEL_3, StringDecoder.decode(new byte[]{}));
            labels.put(LABEL_4, StringDecoder.decode(new byte[]{}));
            Map buttons = new HashMap<>();
            buttons.put(BUTTON_1, StringDecoder.decode(new byte[]{}));
            buttons.put(BUTTON_2, StringDecoder.decode(new byte[]{}));
            buttons.put(BUTTON_3, StringDecoder.decode(new byte[]{}));
            Map titles = new HashMap<>();
            titles.put(TITLE_1, StringDecoder.decode(new byte[]{}));
            titles.put(TITLE_2, StringDecoder.decode(new byte[]{}));
            Map hints = new HashMap<>();
            hints.put(HINT_1, StringDecoder.decode(new byte[]{}));
            hints.put(HINT_2, StringDecoder.decode(new byte[]{}));
            hints.put(HINT_3, StringDecoder.decode(new byte[]{}));
            hints.put(HINT_4, StringDecoder.decode(new byte[]{}));
            hints.put(HINT_5, StringDecoder.decode(new byte[]{}));
            Map messages = new HashMap<>();
            messages.put(STATUS_DECODING, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_PROCESSING, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_ENCODING, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_WAITING, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_CANCELLED, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_DONE, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_ERROR, StringDecoder.decode(new byte[]{}));
            messages.put(STATUS_CONVERTING, StringDecoder.decode(new byte[]{}));
            messages.put(FOOTER_MENU_TITLE, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_1, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_2, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_4, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_5, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_6, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_7, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_8, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_9, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_11, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_12, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_10, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_13, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_14, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_15, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_16, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_17, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_18, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_19, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_20, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_21, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_22, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_23, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_24, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_25, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_26, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_27, StringDecoder.decode(new byte[]{}));
            messages.put(MESSAGE_3, StringDecoder.decode(new byte[]{}));
            (helpTexts = new HashMap<>()).put(Localizer.TOOLTIPS, tooltips);
            helpTexts.put(Localizer.LABELS, labels);
            helpTexts.put(Localizer.MESSAGES, messages);
            helpTexts.put(Localizer.BUTTONS, buttons);
            helpTexts.put(Localizer.TITLES, titles);
            helpTexts.put(Localizer.HINTS, hints);
        }

        return helpTexts;
    }

    @Override
    public final String getName() {
        // The value is decoded on each call; nothing is cached.
        return StringDecoder.decode(new byte[]{});
    }

    @Override
    public final String getId() {
        return StringDecoder.decode(new byte[]{});
    }

    @Override
    public final View getRootView() {
        return this.rootView;
    }

    /**
     * Clears the list and adds one row per task in list order, so row index i matches task i, as
     * updateFileList needs when it updates rows by index.
     */
    static void reloadFileList(ConverterMode mode) {
        mode.fileExplorer.clear();
        for (int index = 0; index < mode.taskManager.tasks.size(); index++) {
            mode.fileExplorer.addFile(((ConversionTask) mode.taskManager.tasks.get(index)).source);
        }
    }

    /**
     * Writes the current drop-down selections under the same keys that buildFooter reads. The next
     * footer build restores them, with the destination passing through checkDirectory again.
     */
    static void saveSelections(ConverterMode mode) {
        SettingsStore store = mode.activity.getSettingsStore();
        store.put(mode, mode.DEST_KEY, mode.destinationList.getSelection());
        store.put(mode, mode.FORMAT_KEY, mode.formatList.getSelection());
    }
}
