/*
 * Inflates a layout, localizes its labels through the host's LocalizationManager, and gives
 * GaldaLioEncoder setters and getters for moving presets in and out. Mode is kept as index 0, 1 or
 * 2 (lossless, lossy, hybrid) across three radio buttons. The on...Changed handlers make these
 * buttons mutually exclusive and hide the bitrate controls for lossless. init wires each control
 * to a CheckedIndexListener or ValueIndexListener with this view and a fixed index. The bitrate
 * and xmode sliders fall back to 512 and 1 when a value is out of range.
 */
package app.audio.settings

import ru.syleno.audio.audioeditor.R
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.audio.WorkspaceManager
import app.audio.LocalizationManager
import app.selector.ChipGroup
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox
import ru.syleno.audio.audioeditor.controls.std.MyRadioButton
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList

/**
 * Settings panel for GaldaLioEncoder. It holds the mode radio buttons, the bitrate slider, the
 * compression list and the extra-mode slider.
 */
internal class GaldaLioParamsView(encoder: GaldaLioEncoder) : LinearLayout(WorkspaceManager.getHostContext()) {

    /**
     * Kept after init because updateBitrateLabel reads the unit string on every call.
     */
    private val localizer: LocalizationManager
    private val losslessButton: MyRadioButton
    private val lossyButton: MyRadioButton
    private val hybridButton: MyRadioButton
    private val bitrateSeekBar: SeekBarHorizontal
    private val compressionList: DropDownList
    private val extraModeCheckBox: MyCheckBox
    private val xmodeSeekBar: SeekBarHorizontal
    private val xmodeValueLabel: TextView
    private val bitrateLabel: TextView
    private val bitrateValueLabel: TextView

    init {
        // Requires the encoder to have a host; GaldaLioEncoder's WorkspaceManager constructor sets
        // host before it creates this view.
        this.localizer = encoder.host!!.getLocalizationManager()
        val l = WorkspaceManager.inflateLayout(R.layout.view_galdalio_params)
        // -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
        addView(l, -1, -1)
        val t1 = l.findViewById<TextView>(R.id.tvModeHeading)!!
        t1.text = localizer.getMessageLabel(encoder, "mode")
        val t2 = l.findViewById<TextView>(R.id.tvBitrateHeading)!!
        t2.text = localizer.getMessageLabel(encoder, "bitrate")
        bitrateLabel = t2
        val t3 = l.findViewById<TextView>(R.id.tvCompressionHeading)!!
        t3.text = localizer.getMessageLabel(encoder, "compression")
        losslessButton = l.findViewById<MyRadioButton>(R.id.rbLossless)!!
        losslessButton.setText(localizer.getDialogLabel(encoder, "lossless"))
        lossyButton = l.findViewById<MyRadioButton>(R.id.rbLossy)!!
        lossyButton.setText(localizer.getDialogLabel(encoder, "lossy"))
        hybridButton = l.findViewById<MyRadioButton>(R.id.rbHybrid)!!
        hybridButton.setText(localizer.getDialogLabel(encoder, "hybrid"))
        bitrateSeekBar = l.findViewById<SeekBarHorizontal>(R.id.sbBitrate)!!
        bitrateValueLabel = l.findViewById<TextView>(R.id.tvBitrateValue)!!
        val cb = l.findViewById<MyCheckBox>(R.id.cbExtraMode)!!
        cb.setText(localizer.getMenuLabel(encoder, "extra_mode"))
        extraModeCheckBox = cb
        xmodeSeekBar = l.findViewById<SeekBarHorizontal>(R.id.sbXmode)!!
        xmodeValueLabel = l.findViewById<TextView>(R.id.tvXmodeValue)!!
        compressionList = l.findViewById<DropDownList>(R.id.listCompression)!!
        // The chip keys fast, high and veryHigh are the compression strings the encoder stores.
        // Their order fixes the indices 0 to 2 that setCompression selects.
        val g = ChipGroup()
        g.addItem("fast", localizer.getHintLabel(encoder, "compression_fast"))
        g.addItem("high", localizer.getHintLabel(encoder, "compression_high"))
        g.addItem("veryHigh", localizer.getHintLabel(encoder, "compression_veryhigh"))
        compressionList.setAdapter(g)
        // Checked indices 0 to 2 follow the getModeIndex numbering, and 3 marks the extra-mode
        // checkbox. Value indices 0 and 1 tell the bitrate and xmode sliders apart.
        losslessButton.setCheckedChangeListener(CheckedIndexListener(this, 0))
        lossyButton.setCheckedChangeListener(CheckedIndexListener(this, 1))
        hybridButton.setCheckedChangeListener(CheckedIndexListener(this, 2))
        extraModeCheckBox.setCheckedChangeListener(CheckedIndexListener(this, 3))
        bitrateSeekBar.setChangeListener(ValueIndexListener(this, 0))
        bitrateSeekBar.setMin(encoder.bitrateRange.first)
        bitrateSeekBar.setMax(encoder.bitrateRange.last)
        // The starting value matches the 512 fallback used by setBitrate and by the encoder when a
        // lossy preset has no bitrate.
        bitrateSeekBar.setValue(512)
        xmodeSeekBar.setChangeListener(ValueIndexListener(this, 1))
        xmodeSeekBar.setMin(1)
        xmodeSeekBar.setMax(6)
        xmodeSeekBar.setValue(1)
    }

    fun setBitrate(value: Int) {
        // Out-of-range values fall back to 512 rather than being clamped, so 1000 becomes 512.
        val v1 = if (value in 64..960) value else 512
        bitrateSeekBar.setValue(v1)
    }

    /**
     * Unknown strings select index 2, the same fallback that getCompression and the encoder use.
     */
    fun setCompression(value: String) {
        when (value) {
            "fast" -> compressionList.selectItem(0)
            "high" -> compressionList.selectItem(1)
            "veryHigh" -> compressionList.selectItem(2)
            else -> compressionList.selectItem(2)
        }
    }

    fun setExtraMode(value: Boolean) {
        extraModeCheckBox.setChecked(value)
        extraModeCheckBox.notifyCheckedChanged()
    }

    /**
     * Any value other than 1 or 2 selects lossless, matching the fallback in getModeIndex.
     */
    fun setMode(value: Int) {
        when (value) {
            1 -> lossyButton.setChecked(true)
            2 -> hybridButton.setChecked(true)
            else -> losslessButton.setChecked(true)
        }
    }

    fun setXmode(value: Int) {
        val v1 = if (value in 1..6) value else 1
        xmodeSeekBar.setValue(v1)
    }

    fun isExtraModeEnabled(): Boolean {
        return extraModeCheckBox.isChecked()
    }

    /**
     * Lossy wins if both lossy and hybrid are checked, and lossless is returned even when no
     * button is checked.
     */
    fun getModeIndex(): Int {
        return if (lossyButton.isChecked()) 1
            else if (hybridButton.isChecked()) 2
            else 0
    }

    fun getBitrate(): Int {
        return bitrateSeekBar.getValue()
    }

    fun getXmode(): Int {
        return xmodeSeekBar.getValue()
    }

    fun getCompression(): String {
        // Returns the selected chip key. It falls back to "veryHigh" when nothing is selected,
        // when the item is not a String or when the item is blank.
        return (compressionList.getSelectedItem() as? String)?.ifBlank { "veryHigh" } ?: "veryHigh"
    }

    /**
     * Only the checked transition acts: it unchecks the other two buttons and hides the bitrate
     * heading, slider and value, since lossless presets carry bitsPerSample instead of a bitrate.
     * An unchecked event does nothing.
     */
    fun onLosslessChanged(value: Boolean) {
        if (value) {
            lossyButton.setChecked(false)
            hybridButton.setChecked(false)
            bitrateLabel.visibility = View.GONE
            bitrateSeekBar.visibility = View.GONE
            bitrateValueLabel.visibility = View.GONE
        }
    }

    /**
     * Keeps the same exclusivity as onLosslessChanged but shows the bitrate controls, because
     * lossy presets store the slider bitrate.
     */
    fun onLossyChanged(value: Boolean) {
        if (value) {
            losslessButton.setChecked(false)
            hybridButton.setChecked(false)
            bitrateLabel.visibility = View.VISIBLE
            bitrateSeekBar.visibility = View.VISIBLE
            bitrateValueLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Hybrid also stores a bitrate, so it shows the bitrate controls as onLossyChanged does.
     */
    fun onHybridChanged(value: Boolean) {
        if (value) {
            losslessButton.setChecked(false)
            lossyButton.setChecked(false)
            bitrateLabel.visibility = View.VISIBLE
            bitrateSeekBar.visibility = View.VISIBLE
            bitrateValueLabel.visibility = View.VISIBLE
        }
    }

    fun updateBitrateLabel(value: Int) {
        // Builds the number, a space and the localized bitrate unit, so 512 shows as "512 "
        // followed by the unit text.
        bitrateValueLabel.text = "$value ${localizer.getLocalizedString(LocalizationManager.bitrateUnitKey)}"
    }

    fun updateXmodeLabel(value: Int) {
        xmodeValueLabel.text = "$value"
    }

    /**
     * The value label copies the slider's visibility, so both are shown or hidden together.
     */
    fun setXmodeVisible(value: Boolean) {
        val vis = if (value) View.VISIBLE else View.GONE
        xmodeSeekBar.visibility = vis
        xmodeValueLabel.visibility = xmodeSeekBar.visibility
    }

}
