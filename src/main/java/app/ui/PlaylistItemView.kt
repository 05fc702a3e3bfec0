/*
 * Builds one playlist row from an inflated layout and routes its input to callers. The
 * progress-button menu, three tool buttons, a stream-picking popup and swipe gestures each end in
 * either caller-supplied runnables or ItemListener entries looked up by action key. A shared lock
 * flag swaps the progress menu, disables the play button, and blocks both the runnables passed
 * through the companion click helpers and the stream popup. Callers fill the action map with
 * setActions and the swipe target with setActionListener; until then those dispatches find no
 * listener and do nothing.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.GestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import app.audio.LocalizationManager
import app.audio.LocalizedModule
import app.audio.WorkspaceManager
import app.pkg.DivUtils
import app.selector.ChipGroup
import java.util.TreeSet
import ru.syleno.audio.audioeditor.R
import ru.syleno.audio.audioeditor.controls.std.PlaylistPlayButton
import ru.syleno.audio.audioeditor.controls.std.ProgressCircleButton
import ru.syleno.audio.audioeditor.controls.tools.RowTouchListener
import ui.controls.ItemStatus
import ui.controls.MenuItem
import ui.controls.ControlListener

class PlaylistItemView(defArtist: String, defTitle: String, defPropsStr: String, onEffectsClicked: Runnable, onTagsClicked: Runnable, onCutClicked: Runnable) : LocalizedModule {
    val rootView: ViewGroup
    /**
     * Declared before dismissDistance because property initializers run in declaration order, and
     * dismissDistance multiplies by this value.
     */
    internal val density = WorkspaceManager.getHostContext().resources.displayMetrics.density
    internal val contentView: ViewGroup
    /**
     * The gesture listener reads contentView and dismissDistance only inside its callbacks, not in
     * its constructor, so passing this before init finishes touches no unassigned field.
     */
    val gestureDetector: GestureDetector = GestureDetector(WorkspaceManager.getHostContext(), PlaylistItemGestureListener(this))
    /**
     * Full swipe distance in pixels, 70dp, for example 210px at density 3; the swipe listener
     * clamps drags to it and uses it to detect a completed swipe.
     */
    internal val dismissDistance = 70F * density
    private val playButton: PlaylistPlayButton
    private val progressButton: ProgressCircleButton
    private val primaryButton: ImageButton
    private val secondaryButton: ImageButton
    private val tertiaryButton: ImageButton
    private val propsView: TextView
    private val streamLabel: TextView
    /**
     * Maps action keys such as remove or trim to listeners; dispatch ignores any key absent from
     * the map.
     */
    private var actions: Map<String, ItemListener> = emptyMap()
    private val localizer: LocalizationManager
    private var locked = false
    private var actionListener: ItemListener? = null
    /**
     * Selecting a chip reads its value as an Int stream id, shows it on the label as S plus the id
     * (for example S2) and reports it through streamListener.onProgress.
     */
    private val popupContent: ChipGroup = ChipGroup(WorkspaceManager.getHostContext()).apply {
        setListener {
            val id = getValue(it) as Int
            streamLabel.text = "S$id"
            streamListener?.onProgress(id)
        }
    }
    private val popupWindow: PopupWindow = PopupWindow(popupContent).apply {
        isOutsideTouchable = true
    }
    private var streamListener: ProgressCallback? = null
    init {
        rootView = WorkspaceManager.inflateLayout(R.layout.playlist_item_view) as ViewGroup
        contentView = rootView.findViewById<ViewGroup>(R.id.playlist_item_content)!!.apply {
            isClickable = true
            setOnTouchListener(RowTouchListener(this, this@PlaylistItemView))
        }
        playButton = contentView.findViewById<PlaylistPlayButton>(R.id.playlist_item_play_button)!!
        val artistView = contentView.findViewById<TextView>(R.id.playlist_item_artist)!!
        val nameView = contentView.findViewById<TextView>(R.id.playlist_item_name)!!
        propsView = contentView.findViewById<TextView>(R.id.playlist_item_props)!!
        // Hidden until setStreamMenu receives more than one stream; taps go through
        // ViewClickListener.
        streamLabel = contentView.findViewById<TextView>(R.id.playlist_item_stream)!!.apply {
            visibility = View.GONE
            isClickable = true
            setOnClickListener(ViewClickListener(this@PlaylistItemView, this))
        }
        localizer = WorkspaceManager.getInstance().getLocalizationManager()
        progressButton = contentView.findViewById<ProgressCircleButton>(R.id.playlist_item_progress)!!.apply {
            setOnClickListener {
                val button = it as ProgressCircleButton
                // Menu items depend on the button's current state
                val menuItems = when (button.state().ordinal) {
                    0 -> {
                        // The skip entry uses the stop key, so it reaches the same listener as the
                        // Stop entry of state 1.
                        if (locked) listOf(
                            MenuItem("stop",
                                localizer.getDropdownList(this@PlaylistItemView, "menu_action_skip"),
                            { dispatchStopPlayback() }),
                        MenuItem("remove",
                            localizer.getDropdownList(this@PlaylistItemView, "menu_action_remove"),
                            { dispatchRemoveFromList() }))
                        else listOf(
                            MenuItem("edit_tags",
                                localizer.getDropdownList(this@PlaylistItemView, "menu_action_edit_tags"),
                            { dispatchEditTags() }),
                        MenuItem("trim",
                            localizer.getDropdownList(this@PlaylistItemView, "menu_action_trim"),
                            { dispatchTrim() }),
                        MenuItem("add_effects",
                            localizer.getDropdownList(this@PlaylistItemView, "menu_action_add_effects"),
                            { dispatchAddEffects() }),
                        MenuItem("remove",
                            localizer.getDropdownList(this@PlaylistItemView, "menu_action_remove"),
                            { dispatchRemoveFromList() }))
                    }
                    1 -> {
                        listOf(MenuItem("stop", localizer.getDropdownList(this@PlaylistItemView, "menu_action_stop")) { dispatchStopPlayback() })
                    }
                    2, 3, 4 -> {
                        listOf(MenuItem("remove", localizer.getDropdownList(this@PlaylistItemView, "menu_action_remove")) { dispatchRemoveFromMenu() },
                            MenuItem("reset", localizer.getDropdownList(this@PlaylistItemView, "menu_action_reset")) { dispatchReset() }
                        )
                    }
                    else -> null
                }
                if (menuItems != null) button.setMenu(menuItems)
            }
        }
        primaryButton = contentView.findViewById<ImageButton>(R.id.playlist_item_button_primary)!!.apply {
            imageTintList = PlaylistItemView.tintStates
            // Each tool button gets its caller runnable plus a distinct number: primary runs
            // onTagsClicked, secondary onEffectsClicked, tertiary onCutClicked.
            setOnClickListener(RunnableClickListener(this@PlaylistItemView, onTagsClicked, 2))
        }
        secondaryButton = contentView.findViewById<ImageButton>(R.id.playlist_item_button_secondary)!!.apply {
            imageTintList = PlaylistItemView.tintStates
            setOnClickListener(RunnableClickListener(this@PlaylistItemView, onEffectsClicked, 0))
        }
        tertiaryButton = contentView.findViewById<ImageButton>(R.id.playlist_item_button_tertiary)!!.apply {
            imageTintList = PlaylistItemView.tintStates
            setOnClickListener(RunnableClickListener(this@PlaylistItemView, onCutClicked, 1))
        }
        // Rows start in ICON status until setStatus changes it.
        progressButton.setStatus(ItemStatus.ICON)
        artistView.text = defArtist
        nameView.text = defTitle
        setPropsText(defPropsStr)
    }
    fun setPlayMenu(menu: ControlListener) {
        playButton.setMenu(menu)
    }
    fun setStatus(status: ItemStatus) {
        progressButton.setStatus(status)
    }
    fun setStreamListener(v: ProgressCallback?) {
        streamListener = v
    }
    fun setPropsText(text: String) {
        propsView.text = text
    }
    /**
     * Rebuilds the chip list from scratch. Each value goes through toInt, which drops any
     * fraction, and gets the localized stream word, so {1, 2} yields Stream 1 and Stream 2 in the
     * set's order with the first selected. An empty set selects nothing.
     */
    fun setStreamMenu(values: TreeSet<Number>) {
        popupContent.run {
            clear()
            values.forEach {
                val v = it.toInt()
                addItem(v, "${localizer.getDropdownList(this@PlaylistItemView, "stream")} $v")
            }
            if (count > 0) select(0)
            requestLayout()
        }
        // The label shows only when there is a choice: zero or one value hides it, two or more
        // show it.
        streamLabel.visibility = if (values.size <= 1) View.GONE else View.VISIBLE
    }
    fun pressPlayButton() {
        playButton.press()
    }
    fun releasePlayButton() {
        playButton.release()
    }
    fun setTertiarySelected(state: Boolean) {
        tertiaryButton.isSelected = state
    }
    fun setSecondarySelected(state: Boolean) {
        secondaryButton.isSelected = state
    }
    fun setPrimarySelected(state: Boolean) {
        primaryButton.isSelected = state
    }
    fun setProgressValue(value: Int) {
        progressButton.setProgress(value)
    }
    /**
     * Besides disabling the play button, the flag is read by the progress menu, the companion
     * click helpers and the dropdown at the moment they run, so a change applies from the next
     * click.
     */
    fun setLocked(state: Boolean) {
        locked = state
        playButton.isEnabled = !state
    }
    fun isLocked(): Boolean = locked
    fun setArtwork(v: Bitmap?) {
        playButton.setArtwork(v)
    }
    fun setActions(data: Map<String, ItemListener>) {
        actions = data
    }
    fun setActionListener(listener: ItemListener?) {
        this.actionListener = listener
    }
    fun getActionListener(): ItemListener? = actionListener
    fun setContentClickListener(listener: View.OnClickListener) {
        contentView.apply {
            isClickable = true
            setOnClickListener(listener)
        }
    }
    /**
     * Looks the key up in the action map; a missing key or an empty map makes the call do nothing.
     */
    private fun dispatch(action: String) {
        actions[action]?.onItemAction(this)
    }
    fun dispatchStopPlayback() {
        dispatch("stop")
    }
    fun dispatchReset() {
        dispatch("reset")
    }
    fun dispatchRemoveFromList() {
        dispatch("remove")
    }
    /**
     * Sends the same remove key as dispatchRemoveFromList, so both reach one listener.
     */
    fun dispatchRemoveFromMenu() {
        dispatch("remove")
    }
    fun dispatchEditTags() {
        dispatch("edit_tags")
    }
    fun dispatchTrim() {
        dispatch("trim")
    }
    fun dispatchAddEffects() {
        dispatch("add_effects")
    }
    /**
     * Private extension that the companion helpers call so the lock check stays inside the class.
     */
    private fun Runnable.runIfNotLocked() {
        if (!locked) run()
    }
    /**
     * Fallback texts under the hint key; every key this class passes to getDropdownList has an
     * entry here.
     */
    override fun getDefaultLocalizedStrings() = mapOf(
        LocalizationManager.hintKey to mapOf(
            "menu_action_skip" to "Skip",
            "menu_action_remove" to "Remove from list",
            "menu_action_edit_tags" to "Edit tags...",
            "menu_action_trim" to "Trim",
            "menu_action_add_effects" to "Add effects...",
            "menu_action_stop" to "Stop",
            "menu_action_reset" to "Reset status",
            "stream" to "Stream"
        )
    )
    override fun getLocalizationModuleName() = "ConverterPlaylistItem"

    companion object {
        /**
         * The three click helpers share one body: they run the given action only while the row is
         * unlocked and drop it otherwise.
         */
        @JvmStatic
        fun runEffectsClick(item: PlaylistItemView, action: Runnable) = item.run { action.runIfNotLocked() }

        @JvmStatic
        fun runCutClick(item: PlaylistItemView, action: Runnable) = item.run { action.runIfNotLocked() }

        @JvmStatic
        fun runTagsClick(item: PlaylistItemView, action: Runnable) = item.run { action.runIfNotLocked() }

        @JvmStatic
        fun showDropDown(item: PlaylistItemView, label: TextView) = item.run {
            if (!locked) {
                popupContent.measure(0, 0)
                popupWindow.apply {
                    width = popupContent.measuredWidth
                    height = popupContent.measuredHeight
                }
                popupWindow.showAsDropDown(label)
            }
        }

        /**
         * ColorStateList uses the first row that matches, so order matters. An enabled unselected
         * button takes the first color even when pressed. An enabled, selected, pressed button
         * fails row one and takes the disabled-theme color. Enabled and selected but not pressed
         * takes the command color, and any disabled button takes the last.
         */
        private val tintStates = ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_enabled)
        ), intArrayOf(
            Color.parseColor("#40ffffff"),
            DivUtils.getColorCompat(WorkspaceManager.getHostContext().resources, R.color.themeDisabledColor),
            DivUtils.getColorCompat(WorkspaceManager.getHostContext().resources, R.color.themeCommandColor),
            Color.parseColor("#10000000")
        ))
    }
}
