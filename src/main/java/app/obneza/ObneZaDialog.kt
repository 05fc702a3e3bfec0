/*
 * Builds a trim dialog for one track of an audio file: it inflates the layout, reads the track's
 * info once, and wires a checkbox, start and end time fields, a section selector, a play button
 * and a seek bar. The time fields and setters write milliseconds into the section selector and
 * then call updateSeekRange, which resets the seek bar and sizes it to the selection. A PAUSE
 * state from the play button starts playback from the bar position on a new thread and starts a
 * 500 ms timer. PLAY or stopPlayback stops the sound and cancels that timer. The startTime and
 * endTime getters read the selector back, dividing its values by 10.
 */
package app.obneza

import android.net.Uri
import android.view.View
import android.widget.TextView
import app.audio.WorkspaceManager
import app.audio.LocalizationManager
import app.audio.LocalizedModule
import app.audio.SoundPlayer
import app.audio.TimeRange
import app.audio3.AudioDecoder
import app.audio3.TrackInfo
import kotlin.concurrent.thread
import timecode.TimeCode
import java.util.Timer
import kotlin.math.roundToLong
import ru.syleno.audio.audioeditor.R
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox
import ru.syleno.audio.audioeditor.controls.std.PlayPauseButton
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal
import ru.syleno.audio.audioeditor.controls.std.TimeCodeEditText
import ru.syleno.audio.audioeditor.controls.std.TimeSectionSelector
import ui.controls.PlaybackState

class ObneZaDialog(srcFile: Uri, trackIndex: Int) : LocalizedModule {
    val sourceUri: Uri = srcFile
    /**
     * Set when playback starts and cancelled and cleared in stopPlayback; the PAUSE path cancels
     * any earlier timer before replacing it.
     */
    private var playbackTimer: Timer? = null
    val trackIndex: Int = trackIndex
    val app: WorkspaceManager
    val soundManager: SoundPlayer
    val localizationManager: LocalizationManager
    /**
     * May be null; then a PAUSE from the play button starts nothing.
     */
    private val clip: TrackInfo?
    val rootView: View
    private val trimCheckBox: MyCheckBox
    val startTimeEdit: TimeCodeEditText
    val endTimeEdit: TimeCodeEditText
    private val sectionSelector: TimeSectionSelector
    private val playPauseButton: PlayPauseButton
    val playPosText: TextView
    val positionSeekBar: SeekBarHorizontal
    val zeroTime: TimeCode

    init {
        val appContext: WorkspaceManager = WorkspaceManager.getInstance()
        app = appContext
        this.soundManager = appContext.getSessionController()
        this.localizationManager = appContext.getLocalizer()
        this.clip = AudioDecoder.readInfo(sourceUri, trackIndex)
        val layout: View = WorkspaceManager.inflateLayout(R.layout.file_trim_dialog)
        this.rootView = layout
        val myCheckBox: MyCheckBox = layout.findViewById<MyCheckBox>(R.id.checkbox_enable_trimming)!!
        myCheckBox.setText(localizationManager.getMenuLabel(this, "enable_trimming"))
        // The checkbox drives setControlsEnabled, so unchecking it also disables the play button
        // and the seek bar, not just the editors.
        myCheckBox.setCheckedChangeListener { _, checked -> setControlsEnabled(checked) }
        this.trimCheckBox = myCheckBox
        val startEdit: TimeCodeEditText =
            layout.findViewById<TimeCodeEditText>(R.id.trimming_start_time)!!
        startEdit.setListener(IndexedTimeListener(this, startEdit, 0))
        this.startTimeEdit = startEdit
        val endEdit: TimeCodeEditText =
            layout.findViewById<TimeCodeEditText>(R.id.trimming_end_time)!!
        endEdit.setListener(IndexedTimeListener(this, endEdit, 1))
        this.endTimeEdit = endEdit
        val timeSectionSelector: TimeSectionSelector =
            layout.findViewById<TimeSectionSelector>(R.id.trimming_time_selection)!!
        val frameTime = 10u
        // The selector starts with a step of 10; setDuration lowers it to 1 for durations under 20
        // ms.
        timeSectionSelector.setStep(frameTime)
        timeSectionSelector.setTimeListener(PositionCallback(this))
        this.sectionSelector = timeSectionSelector
        val playPauseButton: PlayPauseButton =
            layout.findViewById<PlayPauseButton>(R.id.trimming_play_button)!!
        playPauseButton.setListener { state -> onPlayerStateChanged(state) }
        this.playPauseButton = playPauseButton
        val simpleText: TextView = layout.findViewById<TextView>(R.id.play_position_text)!!
        val playPosLabel = localizationManager.getMessageLabel(this, "play_pos")
        simpleText.setText(playPosLabel + " 00:00:00.00")
        this.playPosText = simpleText
        val seekBarHorizontal: SeekBarHorizontal =
            layout.findViewById<SeekBarHorizontal>(R.id.playback_time_position)!!
        seekBarHorizontal.setSeekListener { onSeekBarChanged(seekBarHorizontal) }
        this.positionSeekBar = seekBarHorizontal
        this.zeroTime = TimeCode(0)
        TimeCode(1000L)
    }

    /**
     * The bar's max is the selection length in whole seconds, truncated: a 2500 ms selection gives
     * max 2, and anything under 1000 ms gives 0.
     */
    fun updateSeekRange() {
        this.positionSeekBar.setValue(0)
        val timeSectionSelector = this.sectionSelector
        val timeRange = TimeRange(
            timeSectionSelector.getStartValue(),
            timeSectionSelector.getEndValue()
        )
        val maxSeconds = (timeRange.getLength() / 1000).toInt()
        this.positionSeekBar.setMax(maxSeconds)
    }

    /**
     * The new start goes into the selector first; both fields are rewritten from the selector only
     * when the end field is earlier than both the new code and the start field's current code.
     * Selector values are divided by 10 on the way back, the same conversion the startTime getter
     * uses.
     */
    fun onStartTimeChanged(text: TimeCodeEditText, timeCode: TimeCode) {
        val milliseconds = timeCode.toMilliseconds()
        val selector = this.sectionSelector
        selector.setStartValue(milliseconds)
        val end = this.endTimeEdit
        // The selector clamps the value; show what it actually accepted
        if (end.getTimeCode().isBefore(timeCode) && end.getTimeCode().isBefore(text.getTimeCode())) {
            text.setTimeCode(TimeCode(selector.getStartValue() / 10))
            end.setTimeCode(TimeCode(selector.getEndValue() / 10))
        }
        updateSeekRange()
    }

    /**
     * The end goes into the selector first; both fields are rewritten from the selector only when
     * this field now reads earlier than the start field.
     */
    fun onEndTimeChanged(text: TimeCodeEditText, timeCode: TimeCode) {
        val milliseconds = timeCode.toMilliseconds()
        val selector = this.sectionSelector
        selector.setEndValue(milliseconds)
        val endCode = text.getTimeCode()
        val start = this.startTimeEdit
        // The selector clamps the value; show what it actually accepted
        if (endCode.isBefore(start.getTimeCode())) {
            start.setTimeCode(TimeCode(selector.getStartValue() / 10))
            text.setTimeCode(TimeCode(selector.getEndValue() / 10))
        }
        updateSeekRange()
    }

    /**
     * Seeks only when getPlayState returns 3 and a track is present. The bar value is added to the
     * selection start in whole seconds, then multiplied by the sample rate: bar 3 with a start of
     * 12500 gives 3 + 12 = 15, and 15 * 44100 = 661500 goes to seek.
     */
    fun onSeekBarChanged(seekBarHorizontal: SeekBarHorizontal) {
        var value = seekBarHorizontal.getValue()
        val sndManager = this.soundManager
        val state = sndManager.getPlayState()
        if (state != 3) {
            return
        }
        val track = sndManager.getAudioTrack() ?: return
        val sampleRate = track.getSampleRate()
        val startRange = this.sectionSelector.getStartValue()
        val seekRangeStart = startRange / 1000
        val seekVal = value + seekRangeStart
        val absolute = seekVal * sampleRate
        sndManager.seek(absolute)
    }

    /**
     * PLAY stops playback, PAUSE restarts it from the bar position, and every other state is
     * ignored.
     */
    fun onPlayerStateChanged(state: PlaybackState) {
        when (state) {
            PlaybackState.PLAY -> stopPlayback()
            PlaybackState.PAUSE -> {
                // The start position is computed the same way as in onSeekBarChanged, but it uses
                // the clip's sample rate rather than the player's.
                val track = this.clip
                if (track != null) {
                    // Passing true disables the checkbox and the editors while playback runs,
                    // because setEditingEnabled inverts its argument.
                    setEditingEnabled(true)
                    val timer = this.playbackTimer
                    if (timer != null) {
                        timer.cancel()
                    }
                    val sndManager = this.soundManager
                    sndManager.stop()
                    val timeSectionSelector = this.sectionSelector
                    val seekBar = this.positionSeekBar
                    val seekStart = seekBar.getValue()
                    val startVal = timeSectionSelector.getStartValue()
                    val startSeconds = startVal / 1000
                    val countMs = seekStart + startSeconds
                    val sampleRate = track.sampleRate
                    val startPos = countMs * sampleRate
                    val startValue = timeSectionSelector.getStartValue()
                    val endVal = timeSectionSelector.getEndValue()
                    val timeRange = TimeRange(startValue, endVal)
                    // The second position is the selection length converted to frames, not its
                    // end. For example, 2500 ms at 44100 gives 110250 after rounding, and it is
                    // clamped to 0..durationFrames.
                    val lengthMs = timeRange.getLength()
                    val lengthSec = lengthMs / 1000.0
                    val frameRate = track.sampleRate
                    val lengthFrames = lengthSec * frameRate
                    val length = lengthFrames.roundToLong()
                    val durationFrames = track.durationFrames
                    val endPos = length.coerceIn(0L, durationFrames)
                    val seekAction = SeekAction(this, startPos, endPos)
                    // SeekAction runs on a new thread, so the caller's thread is not held while it
                    // runs.
                    thread { seekAction() }
                    val newTimer = Timer()
                    this.playbackTimer = newTimer
                    val task = RefreshTask(this, 0)
                    // The first refresh fires at once, and later ones follow every 500 ms until
                    // the timer is cancelled.
                    newTimer.scheduleAtFixedRate(task, 0, 500)
                    val playbackTickTask = PlaybackTickTask(this, 0)
                    // On completion, the player runs the tick task with index 0; the timer path
                    // posts the same task type with index 1.
                    sndManager.setCompletionCallback(playbackTickTask)
                }
            }
            else -> {}
        }
    }

    /**
     * Called from the timer's thread, so the tick is posted to the UI thread through
     * runOnUiThread2.
     */
    fun onRefreshTimer() {
        val playbackTickTask = PlaybackTickTask(this, 1)
        WorkspaceManager.runOnUiThread2(playbackTickTask)
    }

    fun setDuration(v: TimeCode) {
        val actualDurationMs = v.toMilliseconds()
        // Durations under 20 ms drop the step to 1. Nothing here raises it back to 10 for a longer
        // duration.
        if (actualDurationMs < 20) {
            val frameStep = 1u
            this.sectionSelector.setStep(frameStep)
        }
        val timeSectionSelector = this.sectionSelector
        timeSectionSelector.setMaxValue(v.toMilliseconds())
        // The max is set, the selector is redrawn, and then the seek bar is resized.
        timeSectionSelector.invalidate()
        updateSeekRange()
    }

    /**
     * Inverted flag: true (playback starting) disables the checkbox and the editors. False
     * re-enables the checkbox and enables the editors only when it is checked. The play button and
     * the seek bar are left alone.
     */
    fun setEditingEnabled(enabled: Boolean) {
        // CheckBox: enabled only when not playing
        val cb = this.trimCheckBox
        val cbEnabled = !enabled
        cb.setEnabled(cbEnabled)

        // sectionSelector: enabled when not playing AND checkbox is checked
        val section = this.sectionSelector
        val checked = cb.isChecked()
        val sectionEnabled = !enabled && checked
        section.setEnabled(sectionEnabled)

        // startTimeEdit: enabled when not playing AND checkbox is checked
        val start = this.startTimeEdit
        val startEnabled = !enabled
        val startAndCheckbox = startEnabled && checked
        start.setEnabled(startAndCheckbox)

        // endTimeEdit: enabled when not playing AND checkbox is checked
        val end = this.endTimeEdit
        val endAndCheckbox = !enabled && checked
        end.setEnabled(endAndCheckbox)
    }

    fun setControlsEnabled(enabled: Boolean) {
        val startEdit = this.startTimeEdit
        startEdit.setEnabled(enabled)
        val endEdit = this.endTimeEdit
        endEdit.setEnabled(enabled)
        val selector = this.sectionSelector
        selector.setEnabled(enabled)
        val playBtn = this.playPauseButton
        playBtn.setEnabled(enabled)
        val seekBar = this.positionSeekBar
        seekBar.setEnabled(enabled)
    }

    /**
     * Writes the selector and the field together without reading the selector back, unlike
     * onEndTimeChanged.
     */
    fun setEndTime(v: TimeCode) {
        val milliseconds = v.toMilliseconds()
        this.sectionSelector.setEndValue(milliseconds)
        this.endTimeEdit.setTimeCode(v)
        updateSeekRange()
    }

    fun setStartTime(timeCode: TimeCode) {
        val milliseconds = timeCode.toMilliseconds()
        this.sectionSelector.setStartValue(milliseconds)
        this.startTimeEdit.setTimeCode(timeCode)
        updateSeekRange()
    }

    fun setTrimmingEnabled(enabled: Boolean) {
        val cb = this.trimCheckBox
        cb.setChecked(enabled)
        // The explicit notify makes the checked listener run setControlsEnabled with the new
        // state.
        cb.notifyCheckedChanged()
    }

    /**
     * Stops the sound before re-enabling the editors. The timer is cancelled and nulled, so a
     * later PAUSE starts from a clean state.
     */
    fun stopPlayback() {
        this.soundManager.stop()
        setEditingEnabled(false)
        val timer = this.playbackTimer
        timer?.cancel()
        this.playbackTimer = null
        this.playPauseButton.reset()
        this.positionSeekBar.setValue(0)
    }

    val startTime: TimeCode
        get() {
            val seconds = this.sectionSelector.getStartValue()
            // The selector value is divided by 10, matching how the change handlers rewrite the
            // fields.
            return TimeCode(seconds / 10)
        }

    val endTime: TimeCode
        get() {
            val seconds = this.sectionSelector.getEndValue()
            return TimeCode(seconds / 10)
        }

    val isTrimmingEnabled: Boolean
        get() = this.trimCheckBox.isChecked()

    override fun getLocalizationModuleName(): String {
        return "ObneZaDialog"
    }

    override fun getDefaultLocalizedStrings(): Map<String, Map<String, String>> {
        // linkedMapOf keeps insertion order in both the section map and its entries.
        val menuEntries = linkedMapOf(Pair("enable_trimming", "Enable trimming"))
        val msgEntries = linkedMapOf(Pair("play_pos", "Play position:"))
        return linkedMapOf(
            Pair(LocalizationManager.menuKey, menuEntries),
            Pair(LocalizationManager.messageKey, msgEntries)
        )
    }
}
