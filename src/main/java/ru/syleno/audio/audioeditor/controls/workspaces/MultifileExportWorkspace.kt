/*
 * Runs a screen that converts several picked audio files in one batch. A tab container holds an
 * encoder tab and a file-name pattern tab, and an inflated footer holds a destination folder
 * picker and a Start button. Start is enabled only while a writable tree destination is chosen and
 * at least one source file is present. Stored preferences are read in init and pushed through
 * applyParams into the pattern editor, and restoreDefaults sends the defaults along the same path.
 * startExport works only after setEncoder and setController have supplied their objects; it then
 * fills the converter's task items by index and hands the queue to the converter workspace.
 */
package ru.syleno.audio.audioeditor.controls.workspaces

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.documentfile.provider.DocumentFile

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import kotlin.math.roundToInt

import editor.ui.Toolbar
import app.pkg.DivUtils
import app.audio.ConfigurableModule
import app.audio.ItemizedModule
import app.audio.LocalizationManager
import app.audio.LocalizedModule
import app.audio.WorkspaceManager
import app.audio.settings.AudioEncoder
import app.help.ExportController
import app.help.FileTarget
import app.help.ScreenContent
import app.help.FormatUtils
import app.audio.CategoryItem
import app.audio.ParamStore
import app.parcel.Pair as ParcelPair
import app.galdalio.TrackInfo as TagData
import ru.syleno.audio.audioeditor.controls.workspaces.ActionCallback
import app.galdalio.MetadataKey
import paths.PathUtils

import ru.syleno.audio.audioeditor.R
import ru.syleno.audio.audioeditor.controls.std.Button
import ru.syleno.audio.audioeditor.controls.std.TabContainer
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DirSelectionView

/**
 * uri seeds the destination picker, and it may be null. Each entry of pickedUris pairs a source
 * document with its tags, which may also be null. The order of pickedUris sets the index used for
 * generated names and for pairing with task items.
 */
class MultifileExportWorkspace(
    uri: Uri?,
    private val title: String?,
    private val pickedUris: ArrayList<ParcelPair<Uri, TagData?>>,
    private val viewParams: HashMap<String, String>?
) : ScreenContent, ItemizedModule, ConfigurableModule {
    /**
     * The manager, preference store, localizer and context all come from WorkspaceManager at
     * construction, and every later call uses these same objects.
     */
    private val manager = WorkspaceManager.getInstance()
    private val params = manager.getPreferencesManager()
    private val localizer = manager.getLocalizationManager()
    private val context: Context = WorkspaceManager.getContext()
    /**
     * Converts density-independent sizes to pixels; init uses it only for the 4-unit content
     * padding.
     */
    private val density = context
        .getResources()
        .getDisplayMetrics()
        .density
    private val toolbar = Toolbar(WorkspaceManager.getInstance())
    /**
     * These views are all assigned once in init. patternEditor must exist before applyParams or
     * getDefaultParams runs, because both call into it.
     */
    private val encoderTab: ConvertTask
    private val patternEditor: FilenamePatternEditor
    private val inflatedLayout: ConstraintLayout
    private val destinationView: DirSelectionView
    private val tabLayout: LinearLayout
    private val rootLayout: ConstraintLayout

    /**
     * currentEncoder stays null until setEncoder is called. While it is null, startExport returns
     * at once and the toolbar's reset button does nothing.
     */
    private var currentEncoder: AudioEncoder? = null
    /**
     * controller stays null until setController is called, and startExport quietly returns until
     * then.
     */
    private var controller: ExportController? = null

    init {
        toolbar.addDefaultButton()
        toolbar.addSeparator()
        // The extra toolbar button resets the current encoder's parameters through the static
        // resetEncoderParams helper.
        toolbar.addLabeledButton(
            R.drawable.appbar_undo,
            View.OnClickListener { resetEncoderParams(this) },
            localizer.getErrorLabel(this, "reset_encoder_params"))
        encoderTab = ConvertTask(this)

        // Each source is paired with its display name, or an empty string when the document or its
        // name is null, plus its tags. The list keeps the order of pickedUris, so the editor's
        // indexes match the later export loop.
        val baseName = pickedUris.map {
            Pair(DocumentFile.fromSingleUri(context, it.first)?.name ?: "", it.second)
        }
        patternEditor = FilenamePatternEditor(this, baseName)

        val tabContainer = TabContainer(WorkspaceManager.getContext())
        tabContainer.addTab(localizer.getHeaderLabel(this, "tab_encoder"), encoderTab.getGridLayout())
        tabContainer.addTab(localizer.getHeaderLabel(this, "tab_filenames"), patternEditor.getView())
        // The id passed here is the same one given to the single CategoryItem returned by
        // getItems.
        manager.showImageChooser(this, arrayListOf("filename_generator"))

        val contentLayout = LinearLayout(WorkspaceManager.getContext())
        // For example, a density of 2.75 gives 11.0, which rounds to 11 pixels on every side.
        val margin = (density * 4.0f).roundToInt()
        contentLayout.setPadding(margin, margin, margin, margin)
        contentLayout.setBackgroundColor(
            DivUtils.getColorCompat(contentLayout.getResources(), R.color.colorWorkspaceBackground))
        // The two -1 values are MATCH_PARENT, so the tabs fill the content layout in both
        // directions.
        contentLayout.addView(tabContainer, -1, -1)
        tabLayout = contentLayout

        ScrollView(context)

        // The inflated layout is what getEmptyView returns; it holds the footer text, the
        // destination picker and the Start button.
        inflatedLayout = WorkspaceManager
            .inflateLayout(R.layout.layout_multifile_export) as ConstraintLayout
        rootLayout = inflatedLayout

        // The !! here throws if the layout has no view with this id; the same applies to the other
        // findViewById calls.
        val footerText = inflatedLayout.findViewById<TextView>(R.id.txtFooter)!!
        footerText.setText(localizer.getMessageLabel(this, "footer_destination"))

        // The picker is wired to the manager for launching, and its listener is given this
        // workspace. It then receives the starting uri.
        val dirSelectionView = inflatedLayout.findViewById<DirSelectionView>(R.id.btnDestination)!!
        dirSelectionView.setLauncher(manager)
        dirSelectionView.markPickerRequested()
        dirSelectionView.setSelectionListener(UriConsumer(this))
        dirSelectionView.setSelectedUri(uri)
        destinationView = dirSelectionView

        // This must come after destinationView is assigned, because refreshButtonState reads the
        // picker's selected uri.
        refreshButtonState()

        // Clicking Start calls the static startExport with this workspace.
        val btnStart = inflatedLayout.findViewById<Button>(R.id.btnStart)!!
        btnStart.setLayoutType(1)
        btnStart.setIconResource(R.drawable.button_start)
        btnStart.setOnClickListener(View.OnClickListener { startExport(this) })

        // Only keys that already have a stored value go into the map. A missing key is skipped, so
        // the pattern editor keeps whatever state it already has for it.
        val initialParams = LinkedHashMap<String, Any>()
        params.getString(this, "dest_filename")?.let { initialParams.put("dest_filename", it) }
        params.getString(this, "last_filename_pattern")?.let { initialParams.put("last_filename_pattern", it) }
        params.getList(this, "filename_patterns")?.let { initialParams.put("filename_patterns", it) }
        applyParams(initialParams)
    }

    companion object {
        /**
         * These static accessors expose private fields to helpers outside the class and hold no
         * state of their own.
         */
        @JvmStatic
        fun getLocalizer(activity: MultifileExportWorkspace): LocalizationManager = activity.localizer

        @JvmStatic
        fun getContext(activity: MultifileExportWorkspace): Context = activity.context

        @JvmStatic
        fun getPresetRepository(activity: MultifileExportWorkspace): WorkspaceManager = activity.manager

        @JvmStatic
        fun getSettings(activity: MultifileExportWorkspace): ParamStore = activity.params

        @JvmStatic
        fun getEncoder(activity: MultifileExportWorkspace): AudioEncoder? = activity.currentEncoder

        @JvmStatic
        fun setEncoder(activity: MultifileExportWorkspace, encoder: AudioEncoder?) {
            activity.currentEncoder = encoder
        }

        /** A new destination was picked: Start follows it. */
        @JvmStatic
        fun refreshOutputs(activity: MultifileExportWorkspace) {
            activity.refreshButtonState()
        }

        @JvmStatic
        fun resetEncoderParams(activity: MultifileExportWorkspace) {
            activity.currentEncoder?.restoreDefaults()
        }

        // Builds a destination name for every source file, then queues the conversion tasks
        @JvmStatic
        fun startExport(activity: MultifileExportWorkspace) {
            // Any missing piece (encoder, destination or controller) ends the export silently,
            // with no message and no change made.
            val encoder = activity.currentEncoder ?: return
            val uri = activity.destinationView.getSelectedUri() ?: return
            val controller = activity.controller ?: return
            val encoderTitle = encoder.getEncoderInfo().getName()
            val encoderParams = encoder.getCurrentViewParams() as Map<String, String>
            // The map yields one FileTarget per source, in source order. The two preference writes
            // repeat with the same values on every pass, so the saved choice matches the editor's
            // state at the moment Start is pressed.
            val tasks = activity.pickedUris.mapIndexed { index, pair ->
                val patternGen = activity.patternEditor
                // For example, when the editor is in pattern mode "by_pattern" is stored, and
                // otherwise "as_source" is stored; applyParams later reads this back.
                val destFilename = if (patternGen.isByPattern()) "by_pattern" else "as_source"
                activity.params.set(activity, "dest_filename", destFilename)
                activity.params.set(activity, "last_filename_pattern", patternGen.getPattern())
                WorkspaceManager.getContentResolver().takePersistableUriPermission(uri, 3)

                // When the document or its name is null, the fallback name becomes an empty
                // string.
                val basename = DocumentFile.fromSingleUri(activity.context, pair.first)?.name
                    ?.let { PathUtils.getBaseName(it) } ?: ""
                val generatedName = patternGen.getGeneratedName(index)
                // A generated name from the editor takes priority; a null result falls back to the
                // source's base name.
                if (generatedName != null) {
                    FileTarget(pair.first, generatedName)
                } else {
                    FileTarget(pair.first, basename)
                }
            }

            // The controller passed to setController must be an ActionCallback, or this cast
            // throws ClassCastException.
            val channel = controller as ActionCallback
            // The converter workspace is reached through the callback, and its action button is
            // hidden before the queue is set up.
            val workspace = channel.workspace
            if (workspace.isActionButtonVisible()) {
                workspace.setActionButtonVisible(false)
            }
            // The converter keeps the destination, encoder name and parameters used for this
            // batch.
            ConverterWorkspace.saveSourceSettings(workspace, uri, encoderTitle, encoderParams)

            // Task items and targets are paired by index. The loop runs over the task items, so it
            // relies on the task list having at least as many entries as pickedUris.
            val taskItems = ConverterMode.TaskManager.getItems(ConverterWorkspace.getTaskManager(workspace))
            for (i in taskItems.indices) {
                val item = taskItems.get(i)
                val target = tasks.get(i)
                // Each item gets an encoder looked up by name through createEncoderByName, not the
                // currentEncoder object itself. All items share one encoderParams map.
                item.encoder = AudioEncoder.createEncoderByName(encoderTitle, activity.manager)
                item.encoderParams = encoderParams
                item.destinationUri = uri
                item.destinationFileName = target.fileName()
            }

            // The export screen closes, the service's queue starts on its own thread, and the
            // converter screen switches to its progress view and watches the queue.
            activity.manager.refreshCurrentWorkspace()
            // The task is built with the controller seen as an ActionCallback, and its run call
            // comes after the workspace refresh.
            WorkspaceTask(1, channel).run()
            // processQueue builds the rows again from the service's list, with their progress: the
            // old rows go at once (a fading clear would also take the new rows when it ends)
            playlist.PlaylistView.getRoot(ConverterWorkspace.getPlaylist(workspace)).removeAllViews()
            ConverterWorkspace.getPlaylist(workspace).clearItems()
            // processQueue runs last, after the playlist's views and items have both been cleared.
            ConverterWorkspace.processQueue(workspace)
        }
    }

    /**
     * Every entry is first written to the preference store. Then the recognised keys are pushed
     * into the pattern editor. Values of an unexpected type are dropped by the safe casts.
     */
    private fun applyParams(params: LinkedHashMap<String, Any>) {
        params.forEach { this.params.set(this, it.key, it.value) }

        params["dest_filename"]?.let {
            // Only the exact string "by_pattern" turns pattern mode on; "as_source" or any other
            // value turns it off.
            patternEditor.setByPattern(it == "by_pattern")
        }

        val patterns = params["filename_patterns"] as? MutableList<String>
        if (patterns != null) {
            // The saved list is copied into a LinkedHashSet, which drops duplicate patterns and
            // keeps their first-seen order. It is applied before the current pattern is set.
            patternEditor.setPatterns(LinkedHashSet(patterns))
        }

        (params["last_filename_pattern"] as? String)?.let {
            patternEditor.setPattern(it)
        }
    }

    /**
     * Enables Start only when the picked uri opens as a tree document that reports it can be
     * written, and pickedUris is not empty. For example, a writable folder with no source files
     * still leaves Start disabled.
     */
    private fun refreshButtonState() {
        val btnStart = inflatedLayout.findViewById<Button>(R.id.btnStart)!!
        val uri = destinationView.getSelectedUri()
        val writable = if (uri != null)
            // A null DocumentFile counts as not writable.
            DocumentFile.fromTreeUri(WorkspaceManager.getContext(), uri)?.canWrite() ?: false
        else
            false
        btnStart.setEnabled(writable && pickedUris.isNotEmpty())
    }

    override fun refresh() {
        // A refresh request does nothing here except call FormatUtils.update.
        FormatUtils.update()
    }

    /**
     * The fallback strings are grouped by category key. Each key must match its lookup:
     * "reset_encoder_params" is read with getErrorLabel, "tab_encoder" and "tab_filenames" with
     * getHeaderLabel, and "footer_destination" with getMessageLabel.
     */
    override fun getDefaultLocalizedStrings(): Map<String, Any> = linkedMapOf(
        LocalizationManager.errorKey to linkedMapOf(
            "reset_encoder_params" to "Reset encoder\nParameters"),
        LocalizationManager.messageKey to linkedMapOf(
            "encoder" to "Encoder:",
            "filenames_dest_filenames" to "Destination file names:",
            "filenames_pattern_descr" to "Folder and filename pattern:",
            "tagblocks_descr" to "Touch tag blocks below to add them to the template.",
            "filenames_examples_descr" to "Result file names example:",
            "dlg_patterns_current" to "Current:",
            "dlg_patterns_select_descr" to "Select saved template below:",
            "footer_destination" to "Destination:"),
        LocalizationManager.buttonKey to linkedMapOf(
            "tag_filename" to "Filename",
            "tag_artist" to "Artist",
            "tag_title" to "Title",
            "tag_album" to "Album",
            "tag_albumartist" to "Alb. Artist",
            "tag_genre" to "Genre",
            "tag_date" to "Date",
            "tag_publisher" to "Publisher",
            "tag_composer" to "Composer",
            "tag_track#" to "Track#",
            "tag_track##" to "Track##",
            "tag_track###" to "Track###",
            "tag_tracks#" to "Tracks#",
            "tag_tracks##" to "Tracks##",
            "tag_tracks###" to "Tracks###",
            "tag_disc#" to "Disc#",
            "tag_disc##" to "Disc##",
            "tag_discs#" to "Discs#",
            "tag_discs##" to "Discs##"),
        LocalizationManager.dialogKey to linkedMapOf(
            "as_source_files" to "As source files",
            "by_pattern" to "By pattern"),
        LocalizationManager.headerKey to linkedMapOf(
            "tab_encoder" to "Encoder",
            "tab_filenames" to "File names",
            "acr_encoder_params" to "Encoder",
            "filenames_acr_tags" to "Tags",
            "dlgttl_patterns" to "Patterns",
            "dlexamples_source" to "Source",
            "dlexamples_result" to "Result",
            "filenames_toast_template_already_exists" to
                    "This template is already exists. Type another one.",
            "filenames_toast_template_is_blank" to
                    "The current template string is blank. Type a template text.",
            "filenames_dl_templates" to "Templates",
            "unknown_artist" to "Unknown Artist",
            "unknown_title" to "Unknown Title",
            "unknown_album" to "Unknown Album",
            "unknown_album_artist" to "Unknown Album Artist",
            "unknown_genre" to "Unknown Genre",
            "unknown_comment" to "(no comment)",
            "unknown_year" to "Unknown Year",
            "unknown_publisher" to "Unknown Publisher",
            "unknown_composer" to "Unknown Composer",
            "unknown_track_number" to "Unknown Track",
            "unknown_track_count" to "Unknown Track Count",
            "unknown_disc_number" to "Unknown Disc",
            "unknown_disc_count" to "Unknown Disc Count")
    )

    /**
     * This calls patternEditor, so it is only usable after init has built it. With a separator S,
     * the default pattern reads S, then "filename", then S, and that same string also starts the
     * saved pattern list.
     */
    override fun getDefaultParams(): Map<String, Any> = linkedMapOf<String, Any>(
        "dest_filename" to "as_source",
        "last_filename_pattern" to
                patternEditor.getSeparator()
                + "filename" + patternEditor.getSeparator(),
        "filename_patterns" to arrayListOf(
            patternEditor.getSeparator() + "filename" + patternEditor.getSeparator(),
            "${patternEditor.getTag(MetadataKey.ARTIST, 0)} - " +
                patternEditor.getTag(MetadataKey.TITLE, 0),
            "${patternEditor.getTag(MetadataKey.ARTIST, 0)}/" +
                "${patternEditor.getTag(MetadataKey.DATE, 0)} " +
                "${patternEditor.getTag(MetadataKey.ALBUM, 0)}/" +
                "${patternEditor.getTag(MetadataKey.TRACK, 2)} " +
                patternEditor.getTag(MetadataKey.TITLE, 0),
            "${patternEditor.getTag(MetadataKey.ARTIST, 0)}/" +
                "${patternEditor.getTag(MetadataKey.DATE, 0)} " +
                "${patternEditor.getTag(MetadataKey.ALBUM, 0)}/" +
                "${patternEditor.getTag(MetadataKey.DISC, 1)}" +
                "x${patternEditor.getTag(MetadataKey.TRACK, 2)} " +
                patternEditor.getTag(MetadataKey.TITLE, 0))
    )

    /**
     * The localization name and the module name are the same string.
     */
    override fun getLocalizationModuleName(): String = "MultifileExport"

    override fun getModuleName(): String = "MultifileExport"

    /**
     * Returns one help item, whose id matches the one passed to showImageChooser in init.
     */
    override fun getItems(): List<CategoryItem> = arrayListOf(
        CategoryItem("filename_generator",
            "Destination file names",
            "You can generate file names and folder structure for destination files from " +
                "audio tags. Open the \"File names\" tab and set the appropriate pattern.",
            R.drawable.appbar_information)
    )

    override fun getPresenter(): Toolbar = toolbar

    /**
     * The content view is the padded layout that holds the tab container, not the inflated footer
     * layout.
     */
    override fun getContentView(): View = tabLayout

    override fun getEmptyView(): View = rootLayout

    /**
     * Returns the title passed to the constructor, which may be null.
     */
    fun getTitle(): String? = title

    /** The encoder chosen last time, selected first in the encoder tab. */
    fun getSavedEncoder(): String? = title

    /** The encoder parameters kept from last time, put on the chosen encoder's view. */
    fun getPresetValues(): Map<String, String>? = viewParams

    override fun restoreDefaults() {
        // The cast holds because getDefaultParams builds its map with linkedMapOf, which returns a
        // LinkedHashMap.
        applyParams(getDefaultParams() as LinkedHashMap<String, Any>)
    }

    /**
     * Returns the same constructor map that getPresetValues returns.
     */
    fun getViewParams(): Map<String, String>? = viewParams

    /**
     * It is stored here and read only by startExport, which returns early until this has been
     * called.
     */
    fun setController(controller: ExportController) {
        this.controller = controller
    }
}
