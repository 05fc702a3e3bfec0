/*
 * Drives a batch audio-conversion screen: it builds the toolbar, the file list, a floating action
 * button with its pop-up panel, and a player or placeholder panel, then keeps them in step with a
 * task list held by a bound ConverterMode.TaskManager service. Files are checked and added as
 * tasks, each task is mirrored by the list row at the same index, and row status and progress are
 * redrawn from each task's numeric status code. The companion object holds the localization keys
 * and static entry points through which callback objects reach this workspace's private state. The
 * task manager arrives only through attachTaskManager after the service binding started in init,
 * so calls that dereference it with !! need that to have happened first.
 */
package ru.syleno.audio.audioeditor.controls.workspaces

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.documentfile.provider.DocumentFile
import app.audio.CategoryItem
import app.audio.ConfigurableModule
import app.audio.ConverterLoader
import app.audio.DialogResult
import app.audio.ItemizedModule
import app.audio.LocalizationManager
import app.audio.PanelProvider
import app.audio.ToolPanel
import app.audio.WorkspaceManager
import app.audio3.AudioDecoder
import app.audio3.CorrectionKind
import app.audio3.TranscodeTask
import app.audio.settings.Mp3EncoderPanel
import app.help.HelpScreen
import app.help.SettingsListener
import app.obneza.ConverterFabPanel
import app.obneza.ObneZaDialog
import app.obneza.MessagePanel
import app.obneza.PlayPanel
import app.parcel.Pair
import paths.PathUtils
import app.ui.PlaylistItemView
import playlist.PlaylistView
import ru.syleno.audio.audioeditor.R
import ui.controls.ItemStatus
import strings.StringDecoder
import app.galdalio.MetadataKey
import app.galdalio.TrackInfo as TagData
import processing.Debouncer
import processing.ProcessState
import timecode.TimeCode
import editor.ui.ListEntry
import editor.ui.Toolbar
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.regex.Pattern

class ConverterWorkspace(private val record: WorkspaceManager) : SettingsListener, ConfigurableModule, ItemizedModule, PanelProvider {

    /**
     * Storage key whose stored value is "1" or "0" and decides whether the floating action button
     * is shown; init and setActionButtonVisible read and write it.
     */
    private val keyShowFab = StringDecoder.ds(byteArrayOf())

    /**
     * Storage key for the output folder URI string; saveSourceSettings writes it only when
     * non-blank and startConversion parses it back.
     */
    private val keyOutputFolder = StringDecoder.ds(byteArrayOf())

    /**
     * Storage key for the chosen encoder, seeded in init with the MP3 encoder panel's name and
     * overwritten by saveSourceSettings.
     */
    private val keyEncoder = StringDecoder.ds(byteArrayOf())

    /**
     * Storage key for a list of encoder parameters, each kept as one "name:value" string.
     */
    private val keyEncoderParams = StringDecoder.ds(byteArrayOf())

    /**
     * Storage key for the worker thread count, seeded with the processor count and rewritten by
     * setSelectedIndex(Int).
     */
    private val keyThreadCount = StringDecoder.ds(byteArrayOf())

    /**
     * Defaults handed to the settings system through getDefaultParams; the map itself is returned,
     * so entries added here are what callers see.
     */
    private val defaultParams = HashMap<String, String>()

    /**
     * Null until attachTaskManager is called; refreshLayout, setSelectedIndex(Int), addFile and
     * processQueue dereference it with !!, which throws while it is still null.
     */
    private var recordManager: ConverterMode.TaskManager? = null
    /**
     * Localizer from the workspace manager, used for every label lookup against this module's
     * keys.
     */
    private var navigationTab: LocalizationManager

    private var rootContainer: FrameLayout
    private var toolbar: Toolbar
    private var listView: PlaylistView
    private var fab: android.widget.ImageButton
    private var settingsPanel: ConverterFabPanel
    private var playerView: PlayPanel
    private var currentDisplayView: ViewGroup
    private var placeholderView: MessagePanel

    /**
     * Index of the selected task; updateSelection clamps it into the task list before use, and the
     * companion setSelectedIndex writes it.
     */
    private var selectedIndex = 0

    // Intent for binding with recordManager
    private var serviceIntent: Intent
    /**
     * Connection object passed to bindService in init and exposed through getServiceConnection.
     */
    private var connection: ServiceConnection

    /**
     * Single ConvertTask instance bound to this workspace, reachable only through the companion
     * getConvertTask.
     */
    private var worker = ConvertTask(this)
    /**
     * True after a first back press while idle; a second press with it still set exits the app,
     * and reloadTasks clears it.
     */
    private var exitPressed = false
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that builds this
     * workspace; onBackPressed uses it for the two-second delayed action.
     */
    private val handler = Handler()

    init {

        // The localizer must be read first because the toolbar labels built below look up their
        // text through it.
        navigationTab = record.getLocalizer()
        val rootDir1 = File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                StringDecoder.ds(byteArrayOf()))
        val rootDir2 = File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                StringDecoder.ds(byteArrayOf()))
        if (!rootDir1.exists() && !rootDir2.exists()) {
            File(Environment.getExternalStorageDirectory().getAbsolutePath())
        }

        // The action button defaults to shown; init later reads the stored value and treats a
        // missing one the same as "1".
        defaultParams.put(keyShowFab, "1")

        // The default encoder name comes from a freshly built MP3 encoder panel's info.
        val encoderMetadata = Mp3EncoderPanel().getEncoderInfo()
        defaultParams.put(keyEncoder, encoderMetadata.getName())

        // Default thread count equals the number of processors the runtime reports, for example
        // "8" on an eight-core device.
        val threads = Runtime.getRuntime().availableProcessors()
        defaultParams.put(keyThreadCount, Integer.toString(threads))

        // Each toolbar entry gets an ActionCallback or ActionClickListener carrying this workspace
        // and an integer code; the two classes each read their own codes, so the same number in
        // both does not mean the same action.
        toolbar = Toolbar(record)
        toolbar.addDropDown(
                navigationTab.getButtonLabel(this, keyFileTypeMenu),
                R.drawable.ic_filetype,
                Arrays.asList(
                        ListEntry(navigationTab.getButtonLabel(this, keyFileTypeFirstOption),
                                keyFileTypeFirstOption,
                                ActionCallback(this, 3)),
                        ListEntry(navigationTab.getButtonLabel(this, keyFileTypeSecondOption),
                                keyFileTypeSecondOption,
                                ActionCallback(this, 4))
                )
        )
        // Add-files button; it uses click-listener code 3, while the file-type drop-down above
        // uses callback codes 3 and 4, which are separate numbering.
        toolbar.addLabeledButton(R.drawable.ic_addfile,
                ActionClickListener(
                        this,
                        3
                ),
                navigationTab.getButtonLabel(this, keyAddFiles))
        toolbar.addSeparator()
        toolbar.addLabeledButton(R.drawable.ic_add_folder,
                ActionClickListener(
                        this,
                        4
                ),
                navigationTab.getButtonLabel(this, keyAddFolder))
        toolbar.addSeparator()
        // Listen drop-down with callback codes 5 and 6, built last so it sits after the second
        // separator.
        toolbar.addDropDown(
                navigationTab.getButtonLabel(this, keyListenMenu),
                R.drawable.ic_ears,
                Arrays.asList(
                        ListEntry(navigationTab.getButtonLabel(this, keyListenFirstOption),
                                keyListenFirstOption,
                                ActionCallback(this, 5)),
                        ListEntry(navigationTab.getButtonLabel(this, keyListenSecondOption),
                                keyListenSecondOption,
                                ActionCallback(this, 6))
                )
        )

        // Create UI
        val displayDensity =
                WorkspaceManager.getHostContext().resources.displayMetrics.density
        // The list fills the frame, and the panel and button are added after it so they are drawn
        // above it in the same FrameLayout.
        rootContainer = FrameLayout(WorkspaceManager.getHostContext())
        listView = PlaylistView(WorkspaceManager.getHostContext())
        fab = android.widget.ImageButton(
                WorkspaceManager.getHostContext()
        )
        settingsPanel = ConverterFabPanel()

        fab.setPadding(0, 0, 0, 0)

        // Add order sets stacking order: list at the bottom, the pop-up panel over it, the action
        // button on top.
        rootContainer.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootContainer.addView(settingsPanel.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootContainer.addView(fab, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The cast works only because the button was just added to a FrameLayout, which gives it
        // FrameLayout.LayoutParams.
        val lp = fab.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.BOTTOM or Gravity.RIGHT

        lp.bottomMargin = (22 * displayDensity).toInt()
        lp.rightMargin = (18 * displayDensity).toInt()

        (settingsPanel.getRootView().layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM or Gravity.RIGHT

        // The final margins are applied to the action button as well
        lp.bottomMargin = (14 * displayDensity).toInt()
        lp.rightMargin = (displayDensity * 10).toInt()

        // The pop-up panel starts hidden and is shown later by its own show and hide calls.
        settingsPanel.getRootView().visibility = View.GONE
        fab.setImageResource(R.drawable.ic_fab_24dp)
        fab.visibility = View.VISIBLE
        // Tapping the button fires click-listener code 6; the panel's four buttons below use codes
        // 7, 8, 0 and 1.
        fab.setOnClickListener(ActionClickListener(this, 6))

        settingsPanel.setAddFilesClickListener(ActionClickListener(this, 7))
        settingsPanel.setAddFolderClickListener(ActionClickListener(this, 8))
        settingsPanel.setClearClickListener(ActionClickListener(this, 0))
        settingsPanel.setToggleClickListener(ActionClickListener(this, 1))

        // Every playlist row reports through callback code 0, so rows are told apart inside the
        // callback, not by separate listeners.
        listView.setItemCallback(ActionCallback(this, 0))

        // The player panel reports through callback code 9 and is the display view until a
        // conversion swaps in the placeholder.
        playerView = PlayPanel(WorkspaceManager.getHostContext())
        playerView.setCallback(ActionCallback(this, 9))

        currentDisplayView = playerView
        // Placeholder panel whose message and button are set here; processQueue later puts it into
        // mode 0 and shows it while converting.
        placeholderView = MessagePanel(record)
        placeholderView.setMessage(navigationTab.getHeaderLabel(this, keyEmptyListMessage))
        placeholderView.setButtonListener(ActionClickListener(this, 5))

        // No file is selected yet, so the player starts in its empty state.
        playerView.showNoFile()

        val spActionButton = record.getStorage().getParam(this, keyShowFab)

        // A missing stored value counts as visible, so a first launch shows the button; any value
        // other than "1" hides it.
        setActionButtonVisible(spActionButton == null || spActionButton == "1")

        // The service is bound through the application context, not the host activity, so the
        // binding is not tied to the activity's own context.
        val converterService = WorkspaceManager.getHostContext().getApplicationContext()

        serviceIntent = Intent(converterService, ConverterMode.TaskManager::class.java)
        connection = EditorServiceConnection(this)
        // BIND_AUTO_CREATE starts the service if it is not running; the manager reference arrives
        // later through the connection, not from this call.
        WorkspaceManager.getHostContext().getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)

        // Deferred action 0 is queued with the workspace manager, not run immediately, so it runs
        // after construction finishes.
        record.addPendingAction(DeferredAction2(this, 0))
    }

    /**
     * Builds the default localized texts once and keeps them in the companion cache, so all
     * instances share one map and later calls return it unchanged.
     */
    override public fun getDefaultLocalizedStrings(): Map<String, Map<String, String>> {
        // Only the first call in the process fills the cache; it is never cleared here.
        if (localizedStringCache == null) {
            val buttons = HashMap<String, String>()
            buttons.put(keyFileTypeMenu, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyFileTypeFirstOption, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyFileTypeSecondOption, StringDecoder.ds(byteArrayOf()))
            buttons.put(redoLabelKey, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyAddFiles, StringDecoder.ds(byteArrayOf()))
            buttons.put(saveLabelKey, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyButton7, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyButton8, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyAddFolder, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyListenMenu, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyListenFirstOption, StringDecoder.ds(byteArrayOf()))
            buttons.put(keyListenSecondOption, StringDecoder.ds(byteArrayOf()))
            buttons.put(stopLabelKey, StringDecoder.ds(byteArrayOf()))
            buttons.put(undoLabelKey, StringDecoder.ds(byteArrayOf()))
            buttons.put(playLabelKey, StringDecoder.ds(byteArrayOf()))

            val messages = HashMap<String, String>()
            messages.put(keyMessage1, StringDecoder.ds(byteArrayOf()))
            messages.put(keyMessage2, StringDecoder.ds(byteArrayOf()))
            messages.put(rangeEndLabelKey, StringDecoder.ds(byteArrayOf()))
            messages.put(rangeStartLabelKey, StringDecoder.ds(byteArrayOf()))
            messages.put(emptyListLabelKey, StringDecoder.ds(byteArrayOf()))
            messages.put(effectsLabelKey, StringDecoder.ds(byteArrayOf()))

            val menus = HashMap<String, String>()
            menus.put(keyMenu1, StringDecoder.ds(byteArrayOf()))
            menus.put(priorityLabelKey, StringDecoder.ds(byteArrayOf()))
            menus.put(rangeLabelKey, StringDecoder.ds(byteArrayOf()))
            menus.put(complexUiLabelKey, StringDecoder.ds(byteArrayOf()))

            val dialogs = HashMap<String, String>()
            dialogs.put(speedLabelKey, StringDecoder.ds(byteArrayOf()))
            dialogs.put(qualityLabelKey, StringDecoder.ds(byteArrayOf()))

            val errors = HashMap<String, String>()
            errors.put(keyError1, StringDecoder.ds(byteArrayOf()))
            errors.put(sampleDepthLabelKey, StringDecoder.ds(byteArrayOf()))
            errors.put(keyError3, StringDecoder.ds(byteArrayOf()))
            errors.put(resampleLabelKey, StringDecoder.ds(byteArrayOf()))
            errors.put(flipLabelKey, StringDecoder.ds(byteArrayOf()))

            val headers = HashMap<String, String>()
            headers.put(keyStatusFirstStage, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusMiddleStage, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusLastStage, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusPending, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusStopped, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusSuccess, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusFailed, StringDecoder.ds(byteArrayOf()))
            headers.put(keyStatusSingleStage, StringDecoder.ds(byteArrayOf()))
            headers.put(keyEmptyListMessage, StringDecoder.ds(byteArrayOf()))
            headers.put(keyPlaybackProgressTitle, StringDecoder.ds(byteArrayOf()))
            headers.put(convertingKey, StringDecoder.ds(byteArrayOf()))
            headers.put(titleKey, StringDecoder.ds(byteArrayOf()))
            headers.put(sourceKey, StringDecoder.ds(byteArrayOf()))
            headers.put(gainEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(progressKey, StringDecoder.ds(byteArrayOf()))
            headers.put(minLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(doneKey, StringDecoder.ds(byteArrayOf()))
            headers.put(reverbModuleLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(parametricEqLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(fileKey, StringDecoder.ds(byteArrayOf()))
            headers.put(filterErrorKey, StringDecoder.ds(byteArrayOf()))
            headers.put(equalizerEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(loadedEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(enableKey, StringDecoder.ds(byteArrayOf()))
            headers.put(failedKey, StringDecoder.ds(byteArrayOf()))
            headers.put(finishedKey, StringDecoder.ds(byteArrayOf()))
            headers.put(pitchShifterLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(effectColumnLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(keyHeader29, StringDecoder.ds(byteArrayOf()))
            headers.put(keyHeader30, StringDecoder.ds(byteArrayOf()))
            headers.put(channelMixLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(equalizerPanelLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(controlEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(dynamicsEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(keyTrimDialogTitle, StringDecoder.ds(byteArrayOf()))
            headers.put(keyWaitDialogTitle, StringDecoder.ds(byteArrayOf()))
            headers.put(numberColumnLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(reverbEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(progressEffectLabelKey, StringDecoder.ds(byteArrayOf()))
            headers.put(keyBackWhileConverting, StringDecoder.ds(byteArrayOf()))
            headers.put(keyPressBackAgain, StringDecoder.ds(byteArrayOf()))
            headers.put(readyKey, StringDecoder.ds(byteArrayOf()))

            // The six groups are stored under LocalizationManager's category keys, so each label
            // must be in the group that matches the getter used to read it, for example
            // getHeaderLabel for header keys.
            localizedStringCache = HashMap<String, HashMap<String, String>>()
            localizedStringCache!!.put(LocalizationManager.buttonKey, buttons)
            localizedStringCache!!.put(LocalizationManager.messageKey, messages)
            localizedStringCache!!.put(LocalizationManager.headerKey, headers)
            localizedStringCache!!.put(LocalizationManager.menuKey, menus)
            localizedStringCache!!.put(LocalizationManager.dialogKey, dialogs)
            localizedStringCache!!.put(LocalizationManager.errorKey, errors)
        }

        return localizedStringCache!!
    }

    /**
     * Returns the live defaults map filled in init, not a copy.
     */
    override public fun getDefaultParams(): Map<String, String> {
        return defaultParams
    }

    /**
     * The configuration view for this module is a ThreadCountController bound to this workspace.
     */
    override public fun createView(): ToolPanel {
        return ThreadCountController(this)
    }

    override public fun getToolbar(): Toolbar {
        return toolbar
    }

    override public fun getRootView(): View {
        return rootContainer
    }

    /**
     * getModuleName returns the same string, so storage and localization both use one module
     * identity.
     */
    override public fun getLocalizationModuleName(): String {
        return StringDecoder.ds(byteArrayOf())
    }

    override public fun getModuleName(): String {
        return getLocalizationModuleName()
    }

    /**
     * Four settings categories, each with a key from the companion object, two strings and an
     * icon; the keys are also exposed by the companion getters so other code can match them.
     */
    override public fun getItems(): List<CategoryItem> {
        return Arrays.asList(
                CategoryItem(keyThreadsCategory,
                        StringDecoder.ds(byteArrayOf()),
                        StringDecoder.ds(byteArrayOf()),
                        R.drawable.thread_icon),
                CategoryItem(keyEncoderVariantCategory,
                        StringDecoder.ds(byteArrayOf()),
                        StringDecoder.ds(byteArrayOf()),
                        R.drawable.ic_encoder_variant),
                CategoryItem(keyConverterCategory,
                        StringDecoder.ds(byteArrayOf()),
                        StringDecoder.ds(byteArrayOf()),
                        R.drawable.ic_convertor),
                CategoryItem(keyVerbosityCategory,
                        StringDecoder.ds(byteArrayOf()),
                        StringDecoder.ds(byteArrayOf()),
                        R.drawable.ic_verbosity)
        )
    }

    override public fun restoreDefaults() {
        val rootDir1 = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music")
        val rootDir2 = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sound")
        if (!rootDir1.exists() && !rootDir2.exists()) {
            File(Environment.getExternalStorageDirectory().getAbsolutePath())
        }
        // Resetting defaults removes every stored parameter of this module by its name; the next
        // reads fall back to the defaults, such as the visible action button.
        record.getStorage().removeModule(getLocalizationModuleName())
    }

    /**
     * Pages are returned in a fixed order: this workspace, then the session controller, then the
     * drawer controller.
     */
    override public fun getPages(): List<PanelProvider> {
        return Arrays.asList<PanelProvider>(this, record.getSessionController(), record.getDrawerController())
    }

    /**
     * Back press has three outcomes: while converting it only minimises the app, on a first idle
     * press it warns, and on a second idle press it clears everything and exits.
     */
    public override fun onBackPressed() {
        // getStateOf takes the possibly null manager, so this check runs even before the service
        // is attached.
        if (ConverterMode.TaskManager.getStateOf(recordManager) == ProcessState.IN_PROCESS) {
            val notProcessMessage = navigationTab.getHeaderLabel(this, keyBackWhileConverting)

            WorkspaceManager.showToast(notProcessMessage, true)
            (WorkspaceManager.getHostContext() as Activity).moveTaskToBack(true)
        } else if (!exitPressed) {
            // The flag is set before the delayed action is posted, so a second press within the
            // delay takes the exit branch.
            exitPressed = true
            val message = navigationTab.getHeaderLabel(this, keyPressBackAgain)

            WorkspaceManager.showToast(message, false)
            // DeferredAction2 code 1 is posted to run 2000 ms later on the handler's looper.
            handler.postDelayed(DeferredAction2(this, 1), 2000L)
        } else {
            // refreshLayout runs before the list is cleared and itself calls resetState on the
            // manager with !!, so exit needs an attached manager.
            this.refreshLayout()
            // Tasks and rows are cleared together to keep the index-based pairing intact until the
            // app exits.
            ConverterMode.TaskManager.getTasks(recordManager).clear()
            listView.clearItems()
            this.stopProcessing()
            record.exitApp()
        }
    }

    override public fun getCurrentView(): View {
        return currentDisplayView
    }

    /**
     * The button counts as visible only in the VISIBLE state; a GONE button, and any translation
     * off screen, are treated differently, since translation does not change visibility.
     */
    fun isActionButtonVisible(): Boolean {
        return fab.visibility == View.VISIBLE
    }

    /**
     * Despite its name, this sets the manager's thread count and stores it as a decimal string; it
     * does not touch selectedIndex.
     */
    fun setSelectedIndex(i: Int) {
        recordManager!!.threadCount = i
        record.getStorage().setParam(this, keyThreadCount, Integer.toString(i))
    }

    /**
     * Exposes the connection built in init, the one given to bindService.
     */
    fun getServiceConnection(): ServiceConnection {
        return connection
    }

    /**
     * Builds the display texts for one task from its stored track info and posts them to the UI
     * thread; it does nothing when the info is missing or lists no streams.
     */
    private fun describeTask(task: FileEntry) {
        val info = task.trackInfo
        if (info != null && info.channelMap.size > 0) {
            // Without tags, the row shows the task's path and file name in the artist and title
            // places.
            var artist: String? = task.path
            var title: String? = task.fileName
            val builder = StringBuilder()
            // Container name is picked by enum ordinal; ordinal 0 and anything above 18 fall to
            // "(unknown)", and ordinal 8 gives "FLAC".
            val ordinal = info.container.ordinal
            var channels = "(unknown)"
            val container = when (ordinal) {
                1 -> ""
                2 -> "Ogg"
                3 -> "ADTS"
                4 -> ""
                5 -> ""
                6 -> "WAV"
                7 -> "AIFF"
                8 -> "FLAC"
                9 -> ""
                10 -> ""
                11 -> "Musepack"
                12 -> "GaldaLio"
                13 -> "MPEG TS"
                14 -> "MPEG 1/2"
                15 -> "WebM"
                16 -> "AVI"
                17 -> "Matroska"
                18 -> ""
                else -> "(unknown)"
            }
            val details = builder.append(container).append(" / ")
                    .append(String.format("", info.sampleRate / 1000.0f)).append("")
            // Channel layout is shifted down by one before matching, so layout 1 gives "Mono" and
            // layout 2 gives "Stereo"; layouts outside 1 to 9 leave "(unknown)".
            when (info.channelLayout - 1) {
                0 -> channels = "Mono"
                1 -> channels = "Stereo"
                2 -> channels = "Joint-Stereo"
                3 -> channels = "Multichannel 2.1"
                4 -> channels = "Quadro"
                5 -> channels = "5 channels"
                6 -> channels = "Multichannel 5.1"
                7 -> channels = "Multichannel 6.1"
                8 -> channels = "Multichannel 7.1"
                else -> {
                }
            }
            val description = details.append(channels).toString()
            // Once tags exist, the path and file name are no longer used: a missing ARTIST tag
            // gives an empty artist and a missing TITLE tag gives an empty title.
            val tags = info.tagInfo
            val bitmap: Bitmap?
            if (tags != null) {
                artist = tags.get(MetadataKey.ARTIST)
                title = ""
                if (artist == null) {
                    artist = ""
                }
                val titleTag = tags.get(MetadataKey.TITLE)
                if (titleTag != null) {
                    title = titleTag
                }
                // Artwork is decoded only when the pair's first element is a byte array; otherwise
                // no bitmap is passed.
                val cover = tags.artwork
                if (cover != null && (cover.first as ByteArray?) != null) {
                    val options = BitmapFactory.Options()
                    options.outHeight = 100
                    options.outWidth = 100
                    val data = cover.first as ByteArray
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                } else {
                    bitmap = null
                }
            } else {
                bitmap = null
            }
            // The view update is posted with runOnUiThread, so this method may be called from
            // worker threads such as the one started by processUris.
            WorkspaceManager.runOnUiThread(TrackEditorTask(this, artist, title, description, task, bitmap, info))
        }
    }

    /**
     * Slides the action button sideways instead of changing its visibility, and keeps it off
     * screen while the list is processing.
     */
    fun animateActionButton(visible: Boolean) {
        val displayDensity =
                WorkspaceManager.getHostContext().resources.displayMetrics.density

        // Translation is reset first, so each animation starts from the button's resting position
        // whatever state an earlier animation left.
        fab.setTranslationX(0.0f)

        // While the list is processing the action button stays out of sight
        if (listView.isProcessing()) {
            // While processing, the button jumps 100 dp to the side with no animation; at density
            // 2 that is 200 px.
            fab.setTranslationX(displayDensity * 100)
        } else {
            // Showing runs from 100 dp out back to 0, and hiding runs from 0 to 100 dp out; with
            // translation just reset, adding fab.translationX adds nothing.
            val to1 = if (visible) displayDensity * 100 else 0.0f
            val to2 = if (!visible) displayDensity * 100 else 0.0f
            val oaX = ObjectAnimator.ofFloat(fab, "translationX",
                    fab.translationX + to1, fab.translationX + to2)
            val set = AnimatorSet()

            set.play(oaX)
            // Both directions take 200 ms.
            set.setDuration(200L)
            set.start()
        }
    }

    /**
     * Returns the screen to its idle state after a run: the player is the display again, rows are
     * redrawn, the toolbar is enabled and the manager is released.
     */
    fun refreshLayout() {
        currentDisplayView = playerView
        // The manager state is reset before the rows are redrawn, and this line throws if no
        // manager has been attached.
        recordManager!!.resetState()

        this.refreshRowProgress()

        toolbar.enableButtons()
        record.setToolbarView(playerView)

        listView.setProcessing(false)
        this.stopProcessing()
    }

    /**
     * Null-safe release of the manager, so it can be called before the service is attached.
     */
    fun stopProcessing() {
        val manager = recordManager
        if (manager != null) {
            manager.release()
        }
    }

    /**
     * Visibility and the stored "1" or "0" are changed together, so the next launch restores the
     * same choice.
     */
    fun setActionButtonVisible(visible: Boolean) {
        fab.visibility = if (visible) View.VISIBLE else View.GONE
        record.getStorage().setParam(this, keyShowFab, if (visible) "1" else "0")
    }

    /**
     * Redraws each row from the task at the same index, using the task's numeric status code to
     * pick the row style, label and progress.
     */
    private fun refreshRowProgress() {
        // Assumes row i shows task i; adding or removing tasks without the matching row breaks
        // this pairing.
        for (i in 0 until ConverterMode.TaskManager.getTasks(recordManager).size) {
            val task = ConverterMode.TaskManager.getTasks(recordManager)[i]
            val row = listView.getItem(i)

            if (task.status == 10) {
                row.setStatus(ItemStatus.STOPPED)
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusStopped))
            }

            if (task.status == 3) {
                row.setStatus(ItemStatus.PROGRESS)
                // Status 3 is the first stage: without edits the run has two stages and this one
                // covers 0 to 50, with edits it has three and covers 0 to 33, for example progress
                // 60 gives 30 or 20.
                var percentage = task.formatInfo.getProgress() / 2
                if (task.editState != null) {
                    percentage = task.formatInfo.getProgress() / 3
                }
                row.setProgressValue(percentage)
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusFirstStage))
            }

            // Status 6 is a single-stage run, so its progress is shown as it is.
            if (task.status == 6) {
                row.setStatus(ItemStatus.PROGRESS)
                row.setProgressValue(task.formatInfo.getProgress())
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusSingleStage))
            }

            if (task.status == 4) {
                row.setStatus(ItemStatus.PROGRESS)
                // Status 4 is the middle stage of a three-stage run, mapped to 33 to 66, for
                // example progress 60 gives 53.
                row.setProgressValue(task.result.getProgress() / 3 + 33)
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusMiddleStage))
            }

            if (task.status == 5) {
                row.setStatus(ItemStatus.PROGRESS)
                // Status 5 is the last stage: 50 to 100 without edits, 66 to 100 with edits, for
                // example progress 60 gives 80 or 86.
                var percent = task.taskState.getProgress() / 2 + 50
                if (task.editState != null) {
                    percent = task.taskState.getProgress() / 3 + 66
                }
                row.setProgressValue(percent)
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusLastStage))
            }

            // Status 2 shows the row icon with the pending label; codes without a branch here
            // leave the row unchanged.
            if (task.status == 2) {
                row.setStatus(ItemStatus.ICON)
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusPending))
            }

            if (task.status == 7) {
                row.setStatus(ItemStatus.SUCCESS)
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusSuccess))
            }

            if (task.status == 8) {
                row.setStatus(ItemStatus.FAILED)
                val failure = task.failure
                // A failed task with no failure object still shows the failed label, followed by a
                // colon and an empty message.
                val message = if (failure != null) failure.message else ""
                row.setPropsText(navigationTab.getHeaderLabel(this, keyStatusFailed) + ": " + message)
            }
        }
    }

    /**
     * Keeps the selected index inside the task list and shows the selected task; with an empty
     * list it posts DeferredAction2 code 2 instead.
     */
    private fun updateSelection() {
        if (ConverterMode.TaskManager.getTasks(recordManager).size > 0) {
            // Clamping works in both directions: with three tasks, -1 becomes 0 and 5 becomes 2.
            if (selectedIndex < 0) {
                selectedIndex = 0
            }

            if (selectedIndex >= ConverterMode.TaskManager.getTasks(recordManager).size) {
                selectedIndex = ConverterMode.TaskManager.getTasks(recordManager).size - 1
            }

            val task = ConverterMode.TaskManager.getTasks(recordManager)[selectedIndex]

            // ProcessStartTask code 1 is posted to the UI thread for the clamped task.
            WorkspaceManager.runOnUiThread(ProcessStartTask(this, task, 1))
        } else {
            WorkspaceManager.runOnUiThread(DeferredAction2(this, 2))
        }
    }

    companion object {

        /**
         * Shared by all instances and filled once by getDefaultLocalizedStrings.
         */
        private var localizedStringCache: HashMap<String, HashMap<String, String>>? = null
        /**
         * Localization keys shared by every instance; the static getters below expose them so
         * other classes can look up these labels.
         */
        private val keyFileTypeMenu = StringDecoder.ds(byteArrayOf())
        private val keyFileTypeFirstOption = StringDecoder.ds(byteArrayOf())
        private val keyFileTypeSecondOption = StringDecoder.ds(byteArrayOf())
        private val redoLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyAddFiles = StringDecoder.ds(byteArrayOf())
        private val saveLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyButton8 = StringDecoder.ds(byteArrayOf())
        private val keyButton7 = StringDecoder.ds(byteArrayOf())
        private val keyAddFolder = StringDecoder.ds(byteArrayOf())
        private val keyListenMenu = StringDecoder.ds(byteArrayOf())
        private val keyListenFirstOption = StringDecoder.ds(byteArrayOf())
        private val keyListenSecondOption = StringDecoder.ds(byteArrayOf())
        private val stopLabelKey = StringDecoder.ds(byteArrayOf())
        private val undoLabelKey = StringDecoder.ds(byteArrayOf())
        private val playLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyMessage1 = StringDecoder.ds(byteArrayOf())
        private val keyMessage2 = StringDecoder.ds(byteArrayOf())
        private val rangeEndLabelKey = StringDecoder.ds(byteArrayOf())
        private val rangeStartLabelKey = StringDecoder.ds(byteArrayOf())
        private val emptyListLabelKey = StringDecoder.ds(byteArrayOf())
        private val effectsLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyMenu1 = StringDecoder.ds(byteArrayOf())
        private val priorityLabelKey = StringDecoder.ds(byteArrayOf())
        private val rangeLabelKey = StringDecoder.ds(byteArrayOf())
        private val complexUiLabelKey = StringDecoder.ds(byteArrayOf())
        private val speedLabelKey = StringDecoder.ds(byteArrayOf())
        private val qualityLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyError1 = StringDecoder.ds(byteArrayOf())
        private val sampleDepthLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyError3 = StringDecoder.ds(byteArrayOf())
        private val resampleLabelKey = StringDecoder.ds(byteArrayOf())
        private val flipLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyStatusFirstStage = StringDecoder.ds(byteArrayOf())
        private val keyStatusMiddleStage = StringDecoder.ds(byteArrayOf())
        private val keyStatusStopped = StringDecoder.ds(byteArrayOf())
        private val keyStatusLastStage = StringDecoder.ds(byteArrayOf())
        private val keyStatusPending = StringDecoder.ds(byteArrayOf())
        private val keyStatusSuccess = StringDecoder.ds(byteArrayOf())
        private val keyStatusFailed = StringDecoder.ds(byteArrayOf())
        private val keyStatusSingleStage = StringDecoder.ds(byteArrayOf())
        private val keyEmptyListMessage = StringDecoder.ds(byteArrayOf())
        private val keyPlaybackProgressTitle = StringDecoder.ds(byteArrayOf())
        private val convertingKey = StringDecoder.ds(byteArrayOf())
        private val titleKey = StringDecoder.ds(byteArrayOf())
        private val sourceKey = StringDecoder.ds(byteArrayOf())
        private val gainEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val progressKey = StringDecoder.ds(byteArrayOf())
        private val minLabelKey = StringDecoder.ds(byteArrayOf())
        private val doneKey = StringDecoder.ds(byteArrayOf())
        private val fileKey = StringDecoder.ds(byteArrayOf())
        private val reverbModuleLabelKey = StringDecoder.ds(byteArrayOf())
        private val parametricEqLabelKey = StringDecoder.ds(byteArrayOf())
        private val filterErrorKey = StringDecoder.ds(byteArrayOf())
        private val equalizerEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val loadedEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyWaitDialogTitle = StringDecoder.ds(byteArrayOf())
        private val numberColumnLabelKey = StringDecoder.ds(byteArrayOf())
        private val reverbEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val progressEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val enableKey = StringDecoder.ds(byteArrayOf())
        private val failedKey = StringDecoder.ds(byteArrayOf())
        private val finishedKey = StringDecoder.ds(byteArrayOf())
        private val pitchShifterLabelKey = StringDecoder.ds(byteArrayOf())
        private val effectColumnLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyHeader29 = StringDecoder.ds(byteArrayOf())
        private val keyHeader30 = StringDecoder.ds(byteArrayOf())
        private val channelMixLabelKey = StringDecoder.ds(byteArrayOf())
        private val equalizerPanelLabelKey = StringDecoder.ds(byteArrayOf())
        private val controlEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val dynamicsEffectLabelKey = StringDecoder.ds(byteArrayOf())
        private val keyTrimDialogTitle = StringDecoder.ds(byteArrayOf())
        private val keyBackWhileConverting = StringDecoder.ds(byteArrayOf())
        private val keyPressBackAgain = StringDecoder.ds(byteArrayOf())
        private val readyKey = StringDecoder.ds(byteArrayOf())
        private val keyEncoderVariantCategory = StringDecoder.ds(byteArrayOf())
        private val keyThreadsCategory = StringDecoder.ds(byteArrayOf())
        private val keyConverterCategory = StringDecoder.ds(byteArrayOf())
        private val keyVerbosityCategory = StringDecoder.ds(byteArrayOf())

        @JvmStatic
        fun getThreadsCategoryKey() = keyThreadsCategory

        @JvmStatic
        fun getMimeType() = keyEncoderVariantCategory

        @JvmStatic
        fun getAudioMimeType() = keyConverterCategory

        @JvmStatic
        fun getDefaultMimeType() = keyVerbosityCategory

        @JvmStatic
        fun getReadyKey() = readyKey

        @JvmStatic
        fun rangeStartLabel() = rangeStartLabelKey

        @JvmStatic
        fun rangeEndLabel() = rangeEndLabelKey

        @JvmStatic
        fun effectsLabel() = effectsLabelKey

        @JvmStatic
        fun emptyListLabel() = emptyListLabelKey

        @JvmStatic
        fun getMessage1Key() = keyMessage1

        @JvmStatic
        fun getMessage2Key() = keyMessage2

        @JvmStatic
        fun getErrorKey() = keyError1

        @JvmStatic
        fun resampleLabel() = resampleLabelKey

        @JvmStatic
        fun sampleDepthLabel() = sampleDepthLabelKey

        @JvmStatic
        fun flipLabel() = flipLabelKey

        @JvmStatic
        fun getError3Key() = keyError3

        @JvmStatic
        fun rangeLabel() = rangeLabelKey

        @JvmStatic
        fun priorityLabel() = priorityLabelKey

        @JvmStatic
        fun complexUiLabel() = complexUiLabelKey

        @JvmStatic
        fun getMenu1Key() = keyMenu1

        @JvmStatic
        fun getFinishedKey() = finishedKey

        @JvmStatic
        fun getFailedKey() = failedKey

        @JvmStatic
        fun getProgressKey() = progressKey

        @JvmStatic
        fun getDoneKey() = doneKey

        @JvmStatic
        fun getFileKey() = fileKey

        @JvmStatic
        fun getTitleKey() = titleKey

        @JvmStatic
        fun getMinLabelKey() = minLabelKey

        @JvmStatic
        fun getEnableKey() = enableKey

        @JvmStatic
        fun getSourceKey() = sourceKey

        @JvmStatic
        fun getFilterErrorKey() = filterErrorKey

        @JvmStatic
        fun getConvertingKey() = convertingKey

        @JvmStatic
        fun gainEffectLabel() = gainEffectLabelKey

        @JvmStatic
        fun parametricEqLabel() = parametricEqLabelKey

        @JvmStatic
        fun reverbModuleLabel() = reverbModuleLabelKey

        @JvmStatic
        fun equalizerEffectLabel() = equalizerEffectLabelKey

        @JvmStatic
        fun loadedEffectLabel() = loadedEffectLabelKey

        @JvmStatic
        fun equalizerPanelLabel() = equalizerPanelLabelKey

        @JvmStatic
        fun dynamicsEffectLabel() = dynamicsEffectLabelKey

        @JvmStatic
        fun channelMixLabel() = channelMixLabelKey

        @JvmStatic
        fun controlEffectLabel() = controlEffectLabelKey

        @JvmStatic
        fun pitchShifterLabel() = pitchShifterLabelKey

        @JvmStatic
        fun progressEffectLabel() = progressEffectLabelKey

        @JvmStatic
        fun reverbEffectLabel() = reverbEffectLabelKey

        @JvmStatic
        fun numberColumnLabel() = numberColumnLabelKey

        @JvmStatic
        fun speedLabel() = speedLabelKey

        @JvmStatic
        fun qualityLabel() = qualityLabelKey

        @JvmStatic
        fun playLabel() = playLabelKey

        @JvmStatic
        fun stopLabel() = stopLabelKey

        @JvmStatic
        fun undoLabel() = undoLabelKey

        @JvmStatic
        fun redoLabel() = redoLabelKey

        @JvmStatic
        fun saveLabel() = saveLabelKey

        @JvmStatic
        fun effectColumnLabel() = effectColumnLabelKey

        /**
         * The companion accessors below give callback classes access to this workspace's private
         * fields without widening their visibility.
         */
        @JvmStatic
        fun getThreadCountKey(workspace: ConverterWorkspace): String {
            return workspace.keyThreadCount
        }

        @JvmStatic
        fun displayViewOf(workspace: ConverterWorkspace): ViewGroup {
            return workspace.currentDisplayView
        }

        @JvmStatic
        fun getSelectedIndex(workspace: ConverterWorkspace): Int {
            return workspace.selectedIndex
        }

        @JvmStatic
        fun getAddPanel(workspace: ConverterWorkspace): ConverterFabPanel {
            return workspace.settingsPanel
        }

        @JvmStatic
        fun getProgressView(workspace: ConverterWorkspace): MessagePanel {
            return workspace.placeholderView
        }

        @JvmStatic
        fun getLocalizer(workspace: ConverterWorkspace): LocalizationManager {
            return workspace.navigationTab
        }

        @JvmStatic
        fun getPlayPanel(workspace: ConverterWorkspace): PlayPanel {
            return workspace.playerView
        }

        @JvmStatic
        fun getPlaylist(workspace: ConverterWorkspace): PlaylistView {
            return workspace.listView
        }

        /**
         * May return null before attachTaskManager has been called.
         */
        @JvmStatic
        fun getTaskManager(workspace: ConverterWorkspace): ConverterMode.TaskManager? {
            return workspace.recordManager
        }

        @JvmStatic
        fun getActionBar(workspace: ConverterWorkspace): Toolbar {
            return workspace.toolbar
        }

        @JvmStatic
        fun getConvertTask(workspace: ConverterWorkspace): ConvertTask {
            return workspace.worker
        }

        @JvmStatic
        fun getNavigator(workspace: ConverterWorkspace): WorkspaceManager {
            return workspace.record
        }

        /**
         * Only clears the back-press flag; the task list is not touched.
         */
        @JvmStatic
        fun reloadTasks(workspace: ConverterWorkspace) {
            workspace.exitPressed = false
        }

        /**
         * Makes the given layout the view returned by getCurrentView.
         */
        @JvmStatic
        fun attachPlayPanel(workspace: ConverterWorkspace, layout: LinearLayout) {
            workspace.currentDisplayView = layout
        }

        @JvmStatic
        fun setSelectedIndex(workspace: ConverterWorkspace, index: Int) {
            workspace.selectedIndex = index
        }

        /**
         * Hands in the bound task manager; until then every call that uses !! on the manager
         * throws.
         */
        @JvmStatic
        fun attachTaskManager(workspace: ConverterWorkspace, manager: ConverterMode.TaskManager?) {
            workspace.recordManager = manager
        }

        @JvmStatic
        fun animateFab(workspace: ConverterWorkspace, visible: Boolean) {
            workspace.animateActionButton(visible)
        }

        /**
         * Opens the folder picker, whose result comes back through callback code 2.
         */
        @JvmStatic
        fun openFolderPicker(workspace: ConverterWorkspace) {
            workspace.record.launchOpenTree(ActionCallback(workspace, 2), false)
        }

        /**
         * Tasks and rows are cleared together, and updateSelection then takes its empty-list
         * branch.
         */
        @JvmStatic
        fun clearTasks(workspace: ConverterWorkspace) {
            ConverterMode.TaskManager.getTasks(workspace.recordManager).clear()
            workspace.listView.clearItems()
            workspace.updateSelection()
        }

        /**
         * Opens the document picker, whose result comes back through callback code 1.
         */
        @JvmStatic
        fun openFilePicker(workspace: ConverterWorkspace) {
            workspace.record.launchOpenDocuments(ActionCallback(workspace, 1))
        }

        /**
         * Collects the tasks and the stored export settings and opens the multi-file export
         * workspace with them.
         */
        @JvmStatic
        fun startConversion(workspace: ConverterWorkspace) {
            if (workspace.isActionButtonVisible()) {
                workspace.settingsPanel.hide()
            }

            // One (source URI, tag data) pair per task in list order; tag data can be null for
            // tasks never tagged.
            val tagList = ArrayList<Pair<Uri, TagData?>>()

            for (task in ConverterMode.TaskManager.getTasks(workspace.recordManager)) {
                tagList.add(Pair(task.sourceUri, task.tagData))
            }

            val spFolder = workspace.record.getStorage().getParam(workspace, workspace.keyOutputFolder)
            var outputFolderUri: Uri? = null

            // A stored folder made only of whitespace counts as unset and leaves the URI null.
            if (spFolder != null) {
                var blank = true
                for (index in spFolder.indices) {
                    if (!Character.isWhitespace(spFolder.codePointAt(index))) {
                        blank = false
                        break
                    }
                }
                if (!blank) {
                    outputFolderUri = Uri.parse(spFolder)
                }
            }

            val spOutputExt = workspace.record.getStorage().getParam(workspace, workspace.keyEncoder)
            // Reads back the "name:value" list written by saveSourceSettings; a missing or empty
            // list leaves the parameter map null.
            val sparamIds = workspace.record.getStorage().getParamList(workspace, workspace.keyEncoderParams)
            var extParams: HashMap<String, String>? = null
            if (sparamIds != null && sparamIds.size > 0) {
                extParams = HashMap()
                for (id in sparamIds) {
                    // String.split drops trailing empty parts, so "name:" yields one part and is
                    // skipped, "bitrate:320" yields two and is kept, and "a:b:c" yields three and
                    // is skipped.
                    val arr = Pattern.compile(":").split(id.toString())

                    if (arr.size == 2) {
                        val name = arr[0]
                        var blank = true
                        for (index in name.indices) {
                            if (!Character.isWhitespace(name.codePointAt(index))) {
                                blank = false
                                break
                            }
                        }
                        // Entries with a blank name are dropped even when they split into two
                        // parts, such as " :320".
                        if (!blank) {
                            extParams.put(arr[0], arr[1])
                        }
                    }
                }
            }
            val workspaceView = MultifileExportWorkspace(outputFolderUri, spOutputExt, tagList, extParams)

            workspace.record.showWorkspace(workspaceView)
            // The controller callback code 8 is set after the export workspace is shown.
            workspaceView.setController(ActionCallback(workspace, 8))
        }

        /**
         * Adds a document as a task once it passes every check below; a rejected URI is ignored,
         * and the selection is refreshed either way.
         */
        @JvmStatic
        fun addFile(workspace: ConverterWorkspace, uri: Uri) {
            val manager = WorkspaceManager.getInstance()
            val extensions = manager.getStorage().getSupportedExtensions()
            var found = false
            // A URI already in the list is skipped, so adding the same file twice leaves one task.
            for (task in ConverterMode.TaskManager.getTasks(workspace.recordManager)) {
                if (task.sourceUri.equals(uri)) {
                    found = true
                    break
                }
            }
            if (!found) {
                // The URI must point to an existing single file, not a folder.
                val file = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), uri)
                if (file != null && file.isFile() && file.exists()) {
                    // The extension is lowercased with the default locale before lookup, so "MP3"
                    // and "mp3" match the same entry.
                    val extension = PathUtils.getExtension(file.getName()).lowercase(Locale.getDefault())
                    if (extensions.indexOf(extension) >= 0) {
                        // Stream info is read from index 0; a null result or an empty stream list
                        // adds nothing.
                        val info = AudioDecoder.readInfo(uri, 0)
                        if (info != null) {
                            val streams = info.channelMap
                            if (streams.size > 0) {
                                // The task is built from the first stream only.
                                val task = workspace.recordManager!!.addTask(uri, streams[0], file.getName()!!)
                                task.path = uri.getPath()
                                task.trackInfo = info
                                workspace.describeTask(task)
                                // Files with more than one stream also post DeferredAction code 5
                                // to the UI thread.
                                if (info.channelMap.size > 1) {
                                    WorkspaceManager.runOnUiThread(DeferredAction(5, workspace, manager))
                                }
                            }
                        }
                    }
                }
            }
            workspace.updateSelection()
        }

        @JvmStatic
        fun refreshRows(workspace: ConverterWorkspace) {
            workspace.refreshRowProgress()
        }

        /**
         * Starts the UI side of a run only when the manager is attached, reports IN_PROCESS and
         * has tasks; otherwise nothing changes.
         */
        @JvmStatic
        fun processQueue(workspace: ConverterWorkspace) {
            val manager = workspace.recordManager

            if (manager != null && manager.getState() == ProcessState.IN_PROCESS &&
                    ConverterMode.TaskManager.getTasks(workspace.recordManager).size > 0) {
                for (task in ConverterMode.TaskManager.getTasks(workspace.recordManager)) {
                    workspace.describeTask(task)
                }

                // The panel is closed and the button slid away only if it was visible.
                if (workspace.isActionButtonVisible()) {
                    workspace.settingsPanel.hide()
                    workspace.animateActionButton(false)
                }

                workspace.listView.setProcessing(true)

                workspace.toolbar.disableButtons()

                // The placeholder replaces the player as both the display view and the toolbar
                // view for the length of the run.
                workspace.placeholderView.setMode(0)
                workspace.currentDisplayView = workspace.placeholderView

                workspace.record.setToolbarView(workspace.placeholderView)

                // A Debouncer on the manager's handler with a 1000 ms interval is given the
                // manager and callback code 7.
                Debouncer(workspace.record.getHandler(), 1000L).schedule(workspace.recordManager!!, ActionCallback(workspace, 7))
            }
        }

        /**
         * Maps a row back to its task by position; returns null when the row is not in the list or
         * its index is past the task count.
         */
        @JvmStatic
        fun taskForRow(workspace: ConverterWorkspace, item: PlaylistItemView): FileEntry? {
            val index = workspace.listView.indexOf(item)
            return if (index >= 0 && index < ConverterMode.TaskManager.getTasks(workspace.recordManager).size)
                ConverterMode.TaskManager.getTasks(workspace.recordManager)[index]
            else
                null
        }

        /**
         * Removes the task and the row at the same index so the pairing stays aligned; an unknown
         * row removes nothing, but the selection is still clamped.
         */
        @JvmStatic
        fun removeTask(workspace: ConverterWorkspace, item: PlaylistItemView) {
            val index = workspace.listView.indexOf(item)

            if (index >= 0) {
                ConverterMode.TaskManager.getTasks(workspace.recordManager).removeAt(index)

                workspace.listView.removeItem(item)
            }

            workspace.updateSelection()
        }

        /**
         * When the format index is below 2, decodes the task's stream into the audio session on a
         * worker thread and shows a progress dialog for it; otherwise opens the help screen.
         */
        @JvmStatic
        fun showFileInfo(workspace: ConverterWorkspace, task: FileEntry) {
            if (ConverterLoader.findFormatIndex() < 2) {
                val trackInfo = AudioDecoder.readInfo(task.sourceUri, task.index) ?: return
                // The shared audio session is reset to this stream's sample rate, bit depth,
                // channel count and frame count before decoding starts.
                workspace.record.getPresetManager().getAudioSession().reset(trackInfo.sampleRate, trackInfo.bitsPerSample, trackInfo.getChannelCount(), trackInfo.durationFrames.toLong())
                // The same TranscodeTask object goes to the worker and to the progress dialog,
                // which is how the dialog follows the worker's progress.
                val taskState = TranscodeTask(0)
                Thread(WorkspaceTaskRunnable(workspace, taskState, task, 0)).start()

                workspace.record.showProgressDialog(taskState, workspace.navigationTab.getHeaderLabel(workspace, keyPlaybackProgressTitle), ProcessStartTask(workspace, task, 0), true, null)
            } else {
                val helpWorkspace = HelpScreen(workspace.record)

                workspace.record.showWorkspace(helpWorkspace)
            }
        }

        /**
         * Shows a cancellable wait dialog, runs the given action on a new thread and ticks an
         * EventMarker every 100 ms starting at once.
         */
        @JvmStatic
        fun processUris(workspace: ConverterWorkspace, action: DeferredAction) {
            val dialog = ProcessingDialog(workspace.record,
                    true,
                    true)
            dialog.setTitle(workspace.navigationTab.getHeaderLabel(workspace, keyWaitDialogTitle))
            dialog.setCancelable(true)
            dialog.setCancelListener(ActionClickListener(workspace, 2))

            workspace.record.showWorkspace(dialog)
            // The action runs off the UI thread, which is why code it reaches posts view changes
            // through runOnUiThread.
            Thread(action).start()
            Timer().scheduleAtFixedRate(EventMarker(workspace, dialog), 0L, 100L)
        }

        /**
         * Opens the tag editor for one task, starting from an empty tag set when the task has
         * none.
         */
        @JvmStatic
        fun showTagEditor(workspace: ConverterWorkspace, task: FileEntry) {
            val taskInfo = task.tagData

            val info = if (taskInfo == null) TagData() else taskInfo

            val editor = TagEditor2(workspace.record, info)

            // The result listener holds the task, so edits are applied to the same task that was
            // opened.
            editor.setListener(FilterResultCallback(task, workspace))

            workspace.record.showWorkspace(editor)
        }

        /**
         * Stores export choices: the folder only if its URI string is non-blank, the encoder only
         * if non-blank, and the parameters only along with a non-blank encoder.
         */
        @JvmStatic
        fun saveSourceSettings(workspace: ConverterWorkspace, outputUri: Uri, extension: String, px: Map<String, String>) {
            val storage = workspace.record.getStorage()
            var empty = true
            val uri = outputUri.toString()
            for (index in uri.indices) {
                if (!Character.isWhitespace(uri.codePointAt(index))) {
                    empty = false
                    break
                }
            }
            if (!empty) {
                storage.setParam(workspace, workspace.keyOutputFolder, outputUri.toString())
            }
            empty = true
            for (index in extension.indices) {
                if (!Character.isWhitespace(extension.codePointAt(index))) {
                    empty = false
                    break
                }
            }
            if (!empty) {
                storage.setParam(workspace, workspace.keyEncoder, extension)
                // An empty parameter map writes nothing, leaving any earlier stored list in place.
                if (px.size > 0) {
                    val pList = ArrayList<String>()
                    for (ix in px.keys) {
                        // Each pair is stored as "name:value", the format startConversion splits
                        // on the colon.
                        pList.add(ix + ":" + px[ix])
                    }
                    storage.setParamList(workspace, workspace.keyEncoderParams, pList)
                }
            }
        }

        /**
         * Opens the trim dialog for a task, starting from the task's stored range or from the
         * whole stream; nothing opens if the stream info cannot be read.
         */
        @JvmStatic
        fun showDetails(workspace: ConverterWorkspace, task: FileEntry) {
            val trackInfo = AudioDecoder.readInfo(task.sourceUri, task.index)
            if (trackInfo != null) {
                val displayInfo = ObneZaDialog(task.sourceUri, task.index)

                displayInfo.setDuration(trackInfo.timeBase)

                val editState = task.editState
                // A stored range turns trimming on and converts its sample positions to time codes
                // at the stream's sample rate, for example sample 441000 at 44100 Hz is 10
                // seconds.
                if (editState != null && editState.range != null) {
                    displayInfo.setTrimmingEnabled(true)
                    val start = task.editState.range.getStart()
                    displayInfo.setStartTime(TimeCode.fromSamples(trackInfo.sampleRate, start))
                    val end = task.editState.range.getEnd()
                    displayInfo.setEndTime(TimeCode.fromSamples(trackInfo.sampleRate, end))
                } else {
                    // With no range, the dialog covers 0 to the full duration with trimming off.
                    displayInfo.setStartTime(TimeCode(0L))
                    displayInfo.setEndTime(trackInfo.timeBase)
                    displayInfo.setTrimmingEnabled(false)
                }

                // OK is answered by a Binding that holds the dialog, task and stream info, and
                // CANCEL by DeferredAction code 3.
                val responses = HashMap<DialogResult, Any>()
                responses.put(DialogResult.OK, Binding(workspace, displayInfo, task, trackInfo))
                responses.put(DialogResult.CANCEL, DeferredAction(3, workspace, displayInfo))

                workspace.record.showAlert(workspace.navigationTab.getHeaderLabel(workspace, keyTrimDialogTitle), displayInfo.rootView, 3, responses)
            }
        }

        /**
         * Updates the three marker flags of one row from its task; indexes outside the row list
         * are ignored.
         */
        @JvmStatic
        fun updateRowState(workspace: ConverterWorkspace, selected: Int) {
            // Only the row count is checked, so this assumes the task list is at least as long as
            // the row list.
            if (selected >= 0 && selected < workspace.listView.getItemCount()) {
                val row = workspace.listView.getItem(selected)
                val task = ConverterMode.TaskManager.getTasks(workspace.recordManager)[selected]
                // Secondary marks tag data, primary marks a trim range, tertiary marks a non-empty
                // edit item list.
                row.setSecondarySelected(task.tagData != null)
                val editState = task.editState
                if (editState != null) {
                    row.setPrimarySelected(editState.range != null)
                    val items = task.editState.items
                    row.setTertiarySelected(items != null && items.size > 0)
                } else {
                    row.setPrimarySelected(false)
                    row.setTertiarySelected(false)
                }
            }
        }

        /**
         * Returns true when any task's status differs from 7, and false for an empty list, a
         * missing manager, or all tasks at 7; for statuses 7 and 8 it returns true.
         */
        @JvmStatic
        fun hasNoFinishedTasks(workspace: ConverterWorkspace): Boolean {
            val manager = workspace.recordManager
            if (manager != null && ConverterMode.TaskManager.getTasks(manager).size > 0) {
                for (task in ConverterMode.TaskManager.getTasks(workspace.recordManager)) {
                    if (task.status != 7) {
                        return true
                    }
                }
                return false
            }
            return false
        }

        /**
         * Attaches WavPack correction files: each existing ".wvc" document is linked to the first
         * ".wv" task with the same base name.
         */
        @JvmStatic
        fun assignCorrectionFiles(workspace: ConverterWorkspace, collection: Collection<Uri>) {
            for (uri in collection) {
                val file = DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), uri)
                // Only the picked file's extension is lowercased for the check, so "Song.WVC"
                // qualifies.
                if (file != null && file.isFile() && file.exists() && PathUtils.getExtension(file.getName()).lowercase(Locale.getDefault()) == "wvc") {
                    for (task in ConverterMode.TaskManager.getTasks(workspace.recordManager)) {
                        // The task extension is checked after lowercasing, but base names are
                        // compared as written: "Song.wvc" matches task "Song.WV", while "song.wvc"
                        // does not.
                        if (PathUtils.getExtension(task.fileName.lowercase(Locale.getDefault())) == "wv" && PathUtils.getBaseName(file.getName()) == PathUtils.getBaseName(task.fileName)) {
                            val files = HashMap<CorrectionKind, Uri>()
                            files.put(CorrectionKind.CORRECTION_FILE, uri)
                            // The task gets a new map holding only this correction file, replacing
                            // any map it had.
                            task.correctionFiles = files
                            break
                        }
                    }
                }
            }
        }
    }
}
