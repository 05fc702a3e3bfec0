/*
 * Builds and drives one of two kinds of job, chosen by which constructor runs. The export form
 * builds an encoder drop-down and a parameters container inside an inflated grid, and puts a newly
 * created encoder's params view into that container on each selection. The converter form adds
 * URIs one at a time to its ConverterWorkspace, keeping a done/total counter and a ProcessState.
 * stop() only sets STOPPING, and the processing loops notice it after each file. The untyped
 * fields must be read with the cast that matches the constructor used.
 */
package ru.syleno.audio.audioeditor.controls.workspaces

import android.content.Context
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import app.audio.settings.AudioEncoder
import app.audio.settings.EncoderInfo
import app.selector.ChipGroup
import processing.Converter
import processing.ProcessState
import ru.syleno.audio.audioeditor.R
import ru.syleno.audio.audioeditor.controls.std.AccordionView
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList

import app.audio.StoragePanel
import app.audio.WorkspaceManager
import java.util.Locale

// Serves either as the encoder parameters panel of a MultifileExportWorkspace or as a file
// import job of a ConverterWorkspace; the untyped fields hold different objects in each case.
class ConvertTask : Converter {

    companion object {

        /**
         * Valid only for a task built from a ConverterWorkspace, where this field is the two-slot
         * counter; in the export form the field holds the drop-down list and the cast throws.
         */
        @JvmStatic
        fun getProgressCounts(q: ConvertTask): IntArray = q.progressCounts as IntArray

        /**
         * Holds the last path segment of the URI being added, or null before the first file; in
         * the export form the field is a LinearLayout and this cast fails.
         */
        @JvmStatic
        fun getCurrentItem(q: ConvertTask): String? = q.currentItem as String?

        @JvmStatic
        fun onEncoderSelected(workspace: MultifileExportWorkspace, task: ConvertTask, o: Any?) {
            // A selection that is not an EncoderInfo, or a name no encoder is created for, leaves
            // this null, so the workspace's encoder is cleared while the previous params view
            // stays on screen.
            var encoder: AudioEncoder? = null
            val info: EncoderInfo? = o as? EncoderInfo
            if (info != null) {
                encoder = AudioEncoder.createEncoderByName(info.getName(), MultifileExportWorkspace.getPresetRepository(workspace))
                if (encoder != null) {
                    // In the export form currentItem is the container registered as the accordion
                    // section, so swapping its children changes the visible parameters.
                    val itemLayout = task.currentItem as LinearLayout
                    itemLayout.removeAllViews()
                    itemLayout.addView(encoder.getParamsView())
                }
            }
            MultifileExportWorkspace.setEncoder(workspace, encoder)
        }
    }

    public final val host: Any

    /**
     * Converter form: IntArray of [files added, total files]; export form: the encoder
     * DropDownList.
     */
    private var progressCounts: Any? = null
    /**
     * Converter form: name of the file being added; export form: the encoder params container.
     */
    private var currentItem: Any? = null
    /**
     * Converter form: the ProcessState; export form: the inflated GridLayout returned by
     * getGridLayout().
     */
    private var state: Any? = null

    constructor(workspace: MultifileExportWorkspace) {
        host = workspace
        val context: Context = MultifileExportWorkspace.getContext(workspace)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        currentItem = layout
        val gridLayout = WorkspaceManager.inflateLayout(R.layout.multifile_params_panel) as GridLayout
        val encodersInfo: Array<EncoderInfo> = AudioEncoder.getAvailableEncodersInfo()
        val dropList = gridLayout.findViewById<DropDownList>(R.id.encodersList)!!
        val accordion = gridLayout.findViewById<AccordionView>(R.id.accordion_view)
        if (accordion != null) {
            accordion.addSection(MultifileExportWorkspace.getLocalizer(workspace).getLocalizedString(workspace,  "acr_encoder_params"), currentItem as LinearLayout)
        }
        val chipGroup = ChipGroup()
        for (encoderInfo in encodersInfo) {
            chipGroup.addItem(encoderInfo, encoderInfo.getName())
        }
        dropList.setAdapter(chipGroup)
        dropList.setOnSelectionListener { selectedObj, _ -> onEncoderSelected(workspace, this, selectedObj) }
        val encoderName: String? = workspace.getSavedEncoder()
        // Falls back to the first available encoder, so at least one encoder must be available or
        // this index throws.
        val nameToFind = encoderName ?: encodersInfo[0].getName()
        val allEncoders: Array<EncoderInfo> = AudioEncoder.getAvailableEncodersInfo()
        var matchIndex: Int = -1
        for (i in allEncoders.indices) {
            if (allEncoders[i].getName() == nameToFind) {
                matchIndex = i
                break
            }
        }
        // A saved name that no encoder matches gives -1, which becomes 0 and selects the first
        // entry.
        val clamped: Int = matchIndex.coerceIn(0, encodersInfo.size - 1)
        dropList.selectItem(clamped)
        progressCounts = dropList

        val titleLabel = gridLayout.findViewById<TextView>(R.id.title)!!
        titleLabel.setText(MultifileExportWorkspace.getLocalizer(workspace).getLocalizedText(workspace, "encoder"))

        val presetValues = workspace.getPresetValues()
        if (presetValues != null) {
            // Preset values are applied only when the workspace already holds an encoder at this
            // point.
            val enc: AudioEncoder? = MultifileExportWorkspace.getEncoder(workspace)
            if (enc != null) {
                enc.applyPresetToView(presetValues)
            }
        }
        state = gridLayout
    }

    constructor(service: ConverterWorkspace) {
        host = service
        // Slot 0 counts added files and slot 1 holds the total; getProgress divides one by the
        // other.
        progressCounts = IntArray(2)
        currentItem = null
        state = ProcessState.NOT_STARTED
    }

    fun getGridLayout(): GridLayout {
        return state as GridLayout
    }

    @Override
    override fun stop() {
        // Only a running job can be asked to stop; other states are left as they are.
        if (state == ProcessState.IN_PROCESS) {
            state = ProcessState.STOPPING
        }
    }

    @Override
    override fun getError(): Exception? {
        return null
    }

    @Override
    override fun getProgress(): Int {
        val pc: IntArray = progressCounts as IntArray
        if (pc[1] > 0) {
            // Integer percentage, e.g. 3 of 4 files gives 300 / 4 = 75; with a total of 0 it
            // reports 0.
            return pc[0] * 100 / pc[1]
        } else {
            return 0
        }
    }

    @Override
    override fun getState(): ProcessState {
        return state as ProcessState
    }

    fun processUris(uris: Array<Uri>) {
        // Both counter slots are reset before the loop, so progress starts at 0 out of the URI
        // count.
        state = ProcessState.IN_PROCESS
        val pc: IntArray = progressCounts as IntArray
        pc[0] = 0
        pc[1] = uris.size
        for (uri in uris) {
            currentItem = uri.getLastPathSegment()
            ConverterWorkspace.addFile(host as ConverterWorkspace, uri)
            val pc2: IntArray = progressCounts as IntArray
            // The count rises before the stop check, so the file added when stop arrived is
            // counted as done.
            pc2[0]++
            if (state == ProcessState.STOPPING) {
                break
            }
        }
        // Correction files are assigned only when the loop finished without a stop request; a
        // stopped run ends as STOPPED and skips assignment.
        if (state == ProcessState.IN_PROCESS) {
            ConverterWorkspace.assignCorrectionFiles(host as ConverterWorkspace, uris.asList())
        } else if (state == ProcessState.STOPPING) {
            state = ProcessState.STOPPED
            return
        }
        if (state == ProcessState.IN_PROCESS) {
            state = ProcessState.DONE
        }
    }

    fun processMatchingUri(baseUri: Uri) {
        state = ProcessState.IN_PROCESS
        currentItem = null
        val pc: IntArray = progressCounts as IntArray
        pc[0] = 0
        // Every extension the navigator's storage reports is lowercased with the default locale
        // before being matched.
        val exts: Array<String> = ConverterWorkspace.getNavigator(host as ConverterWorkspace).getStorage().getExtensions()
        val extSet = HashSet<String>()
        for (ext in exts) {
            extSet.add(ext.lowercase(Locale.getDefault()))
        }
        val uris = StoragePanel.collectFileUris(baseUri, extSet) as Set<Uri>
        val pc2: IntArray = progressCounts as IntArray
        // Until collection returns, slot 1 keeps the previous run's total.
        pc2[1] = uris.size
        for (uri in uris) {
            currentItem = uri.getLastPathSegment()
            ConverterWorkspace.addFile(host as ConverterWorkspace, uri)
            val pc3: IntArray = progressCounts as IntArray
            pc3[0]++
            if (state == ProcessState.STOPPING) {
                break
            }
        }
        if (state == ProcessState.IN_PROCESS) {
            ConverterWorkspace.assignCorrectionFiles(host as ConverterWorkspace, uris)
        } else if (state == ProcessState.STOPPING) {
            state = ProcessState.STOPPED
            return
        }
        if (state == ProcessState.IN_PROCESS) {
            state = ProcessState.DONE
        }
    }
}
