/*
 * Connects a settings panel to an Encoder. The WorkspaceManager constructor reads stored slot
 * values into a string preset and pushes it into GaldaLioParamsView, and getCurrentViewParams
 * reads the panel back into a preset. Either startEncodingProcess overload then turns a preset
 * into an Encoder configuration, writing to a resolved path or to files in a document tree. After
 * a start call, putMemoryBlock feeds interleaved samples as Int arrays, and releaseEncoder flushes
 * them, finalizes the file and drops the Encoder. The encoder field is the state these calls
 * share; if putMemoryBlock runs with no Encoder stored, it marks the state ERROR and throws.
 */
package app.audio.settings

import android.net.Uri
import android.view.ViewGroup
import androidx.documentfile.provider.DocumentFile
import app.audio.WorkspaceManager
import app.audio.StorageVolumes
import app.audio.LocalizedModule
import app.audio.LocalizationManager
import app.audio.StoragePanel
import app.audio2.AudioBuffer
import paths.PathUtils
import ru.syleno.wrappers.galdalio.Encoder
import java.io.FileNotFoundException

/**
 * GaldaLio encoder module. It maps the settings panel to a string preset and turns that preset into
 * an Encoder configuration.
 */
class GaldaLioEncoder() : AudioEncoder(), LocalizedModule {

    companion object {

        /**
         * Default strings grouped by LocalizationManager category. The keys must match the ones
         * GaldaLioParamsView asks for.
         */
        private val localizedStrings = mapOf(
            Pair(
                LocalizationManager.messageKey, mapOf(
                    Pair("mode", "Encoder Mode"),
                    Pair("bitrate", "Bitrate"),
                    Pair("compression", "Compression:")
                )
            ),
            Pair(
                LocalizationManager.dialogKey, mapOf(
                    Pair("lossless", "Lossless"),
                    Pair("lossy", "Lossy"),
                    Pair("hybrid", "Hybrid (lossless + corr. file)")
                )
            ),
            Pair(
                LocalizationManager.hintKey, mapOf(
                    Pair("compression_fast", "Fast"),
                    Pair("compression_high", "High"),
                    Pair("compression_veryhigh", "Very High")
                )
            ),
            Pair(
                LocalizationManager.menuKey, mapOf(
                    Pair("extra_mode", "Extra Mode")
                )
            )
        )

    }

    /**
     * Set only by the secondary constructor. GaldaLioParamsView dereferences it with !!, so the
     * panel can only be built once it is non-null; getCurrentViewParams falls back to 16 bits when
     * it is null.
     */
    internal var host: WorkspaceManager? = null
    /**
     * Null after the no-argument constructor. In that case getParamsView and getCurrentViewParams
     * return null and applyPresetToView does nothing.
     */
    private var paramsView: GaldaLioParamsView? = null
    private var encoder: Encoder? = null
    /**
     * Set to READY at the start of either startEncodingProcess and to ERROR when samples arrive
     * with no Encoder; nothing in this class resets it.
     */
    private var state = EncoderState.NOT_INITIALIZED
    /**
     * Applied whenever a preset is empty or lacks "mode". It has no bitrate or xmode, so applying
     * it leaves the bitrate slider as it was and turns extra mode off.
     */
    private val defaultParams = mapOf(
        Pair("mode", "lossless"),
        Pair("compression", "veryHigh"),
        )
    /**
     * Sets the bitrate slider bounds in GaldaLioParamsView and clamps stored bitrates, for example
     * "800" becomes 720 and "32" becomes 64.
     */
    internal val bitrateRange = 64..720

    /**
     * Missing slots are left out of the map. If "mode" is among the missing ones,
     * applyPresetToView replaces the whole map with defaultParams and ignores the other stored
     * values.
     */
    constructor(wm: WorkspaceManager) : this() {
        host = wm
        paramsView = GaldaLioParamsView(this)
        val storage = wm.getStorage()
        val params = mutableMapOf<String,String>()
        (storage.getSlotValue(this,"mode"))?.let {
            params["mode"] = it
        }
        (storage.getSlotValue(this,"compression"))?.let {
            params["compression"] = it
        }
        (storage.getSlotValue(this,"bitrate"))?.let {
            params["bitrate"] = it
        }
        (storage.getSlotValue(this,"xmode"))?.let {
            params["xmode"] = it
        }
        applyPresetToView(params)
    }

    override fun getModuleName(): String = "GaldaLio Encoder"

    override fun getParamsView(): ViewGroup? = paramsView

    /**
     * Lossy and hybrid store the slider bitrate, and lossless stores the session bit depth as
     * bitsPerSample, so each result carries exactly one of the two keys. For example, hybrid at
     * 320 with extra mode 4 and "fast" gives mode=hybrid, bitrate=320, xmode=4 and
     * compression=fast.
     */
    override fun getCurrentViewParams(): Map<String, String>? {
        val pv = paramsView ?: return null
        val preset = mutableMapOf<String, String>()
        when (pv.getModeIndex()) {
            1 -> {
                preset.remove("bitsPerSample")
                preset["bitrate"] = pv.getBitrate().toString()
                preset["mode"] = "lossy"
            }
            2 -> {
                preset.remove("bitsPerSample")
                preset["bitrate"] = pv.getBitrate().toString()
                preset["mode"] = "hybrid"
            }
            else -> {
                // Falls back to "16" when there is no host, no preset manager or no audio session.
                val fmt = host?.getPresetManager()?.getAudioSession()
                val bpsStr = if (fmt != null) {
                    fmt.bitDepth.toString()
                } else {
                    "16"
                }
                preset["bitsPerSample"] = bpsStr
                preset.remove("bitrate")
                preset["mode"] = "lossless"
            }
        }
        if ((pv.isExtraModeEnabled())) {
            preset["xmode"] = pv.getXmode().toString()
        } else {
            preset.remove("xmode")
        }
        preset["compression"] = pv.getCompression()
        return preset
    }

    /**
     * Accepts partial presets: each key that is present is applied, an unknown mode string selects
     * lossless, and a non-numeric bitrate is ignored. A missing or non-numeric xmode turns extra
     * mode off through the trailing elvis. A numeric xmode outside 1..6 also turns it off and
     * leaves the xmode slider as it was.
     */
    override fun applyPresetToView(map: Map<*, *>) {
        val p = map as Map<String, String>
        // The recursive call with defaultParams stops after one step because that map contains
        // "mode".
        if (p.isEmpty() || p["mode"] == null) {
            // Помещаем на вью параметры по умолчанию
            applyPresetToView(defaultParams.toMutableMap())
            return
        }
        (paramsView)?.let { pv ->
            p["mode"]?.let {
                pv.setMode(
                    when (it) {
                        "lossy" -> 1
                        "hybrid" -> 2
                        else -> 0
                    }
                )
            }
            p["bitrate"]?.let {
                // Clamping here keeps the value within 64..720 before setBitrate applies its own
                // range check.
                it.toIntOrNull()?.let { sp2 -> pv.setBitrate(sp2.coerceIn(bitrateRange)) }
            }
            (p["xmode"])?.let {
                it.toIntOrNull()?.let { sp3 ->
                    val v = sp3
                    pv.setExtraMode(v in 1..6)
                    if (pv.isExtraModeEnabled()) {
                        pv.setXmode(v)
                    }
                }
            } ?: pv.setExtraMode(false)
            (p["compression"])?.let {
                pv.setCompression(it)
            }
        }
    }

    override fun getDefaultParams(): Map<String, String> = defaultParams.toMutableMap()

    override fun restoreDefaults() {
        applyPresetToView(getDefaultParams())
    }

    override fun getLocalizationModuleName(): String = "GaldaLio Encoder"

    override fun getDefaultLocalizedStrings(): Map<String, Map<String, String>> {
        return localizedStrings.toMap()
    }

    override fun getEncoderInfo(): EncoderInfo {
        return EncoderInfo("GaldaLio", arrayOf("wv", "wvc"))
    }

    /**
     * Resolves destFileName through StorageVolumes. In hybrid mode it puts the correction file in
     * the same parent folder, built from the base name plus ".wvc".
     */
    override fun startEncodingProcess(destFileName: String, channels: Int, bitDepth: Int, sampleRate: Int, params: Map<*, *>?) {
        val moduleParams = params as Map<String, String>?
        state = EncoderState.READY
        val destFileName2 = StorageVolumes.resolvePath(destFileName)
        // Starts as the preset's bitsPerSample, or bitDepth if that is absent or not numeric.
        // Lossy and hybrid replace it with the preset bitrate, defaulting to 512, so this one
        // argument of setConfiguration carries either a bit count or a bitrate.
        var bitsPerSample = moduleParams?.get("bitsPerSample")?.let {
            it.toFloatOrNull()
        } ?: bitDepth.toFloat()
        var filePathToCorrectionFile: String? = null
        val mode = moduleParams?.get("mode")
        if (mode == "hybrid") {
            filePathToCorrectionFile = "${PathUtils.getParent(destFileName2)}/${PathUtils.getBaseName(PathUtils.getFileName(destFileName2))}.wvc"
        }
        val newEncoder = Encoder(destFileName2, filePathToCorrectionFile)
        val lossy = (mode == "lossy" || mode == "hybrid")
        if (lossy) {
            bitsPerSample = moduleParams?.get("bitrate")?.let {
                it.toFloatOrNull()
            } ?: 512f
        }
        // Stays -1 when the preset has no numeric xmode, which is how getCurrentViewParams
        // represents extra mode being off.
        var xMode = -1
        moduleParams?.get("xmode")?.let {
            val v = it.toIntOrNull()
            xMode = v ?: -1
        }
        // "fast" maps to 0 and "high" to 1; "veryHigh", a missing key and any unknown string all
        // give 2.
        var compressionMode = 2
        moduleParams?.get("compression")?.let {
            compressionMode = when (it) {
                "fast" -> 0
                "high" -> 1
                else -> 2
            }
        }
        var jointStereo = false
        // getCurrentViewParams never writes jointStereo, so presets built from the panel leave it
        // false.
        moduleParams?.get("jointStereo")?.let {
            val v = it.toIntOrNull()
            jointStereo = v == 1
        }
        newEncoder.setConfiguration(
            lossy, filePathToCorrectionFile != null,
            bitsPerSample, bitDepth, channels,
            compressionMode, xMode, sampleRate, jointStereo
        )
        // putMemoryBlock and releaseEncoder act on whichever Encoder was stored here last.
        encoder = newEncoder
    }

    /**
     * Appends ".wv" unless the name already ends with it in any letter case. Returns null if the
     * tree is not a writable directory or the main file or its descriptor cannot be obtained;
     * otherwise it returns the Pair from createFileInTree, whose first element is the file Uri.
     * The descriptors are detached from their wrappers, so nothing in this method closes them.
     */
    @Throws(FileNotFoundException::class)
    override fun startEncodingProcess(
        destPath: Uri,
        destFileName: String,
        channels: Int,
        bitDepth: Int,
        sampleRate: Int,
        params: Map<*, *>?
    ): app.parcel.Pair<*, *>? {
        val moduleParams = params as Map<String, String>?
        val fileName2 = if (!destFileName.endsWith(".wv", ignoreCase = true)) "$destFileName.wv" else destFileName
        state = EncoderState.READY
        var bitsPerSample = moduleParams?.get("bitsPerSample")?.let {
            it.toFloatOrNull()
        } ?: bitDepth.toFloat()
        var filePathToCorrectionFile: String? = null
        val mode = moduleParams?.get("mode")
        if (mode == "hybrid") {
            // Only a file name is built here, because createFileInTree creates it inside the same
            // tree folder as the main file.
            filePathToCorrectionFile = "${PathUtils.getBaseName(fileName2)}.wvc"
        }
        val ctx = WorkspaceManager.getHostContext()
        val folder = DocumentFile.fromTreeUri(ctx, destPath)
        if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
            return null
        }
        val createdFile = StoragePanel.createFileInTree(destPath, fileName2, "audio/wv") ?: return null
        val wvFileHandler = ctx.contentResolver.openFileDescriptor(createdFile.first as Uri, "rw")?.detachFd() ?: return null
        // If the correction file cannot be created, encoding goes on without it and the correction
        // flag passed to setConfiguration is false.
        val createdCorrectionFile = if (filePathToCorrectionFile != null) StoragePanel.createFileInTree(folder.uri, filePathToCorrectionFile, "audio/wvc") else null
        val wvcFileHandler = if (createdCorrectionFile != null) {
            ctx.contentResolver.openFileDescriptor(createdCorrectionFile.first as Uri, "rw")?.detachFd()
        } else null
        val newEncoder = Encoder(wvFileHandler, wvcFileHandler)
        val lossy = (mode == "lossy" || mode == "hybrid")
        if (lossy) {
            bitsPerSample = moduleParams?.get("bitrate")?.let {
                it.toFloatOrNull()
            } ?: 512f
        }
        var xMode = -1
        moduleParams?.get("xmode")?.let {
            val v = it.toIntOrNull()
            xMode = v ?: -1
        }
        var compressionMode = 2
        moduleParams?.get("compression")?.let {
            compressionMode = when (it) {
                "fast" -> 0
                "high" -> 1
                else -> 2
            }
        }
        var jointStereo = false
        moduleParams?.get("jointStereo")?.let {
            val v = it.toIntOrNull()
            jointStereo = v == 1
        }
        newEncoder.setConfiguration(
            lossy, createdCorrectionFile != null,
            bitsPerSample, bitDepth, channels,
            compressionMode, xMode, sampleRate, jointStereo
        )
        encoder = newEncoder
        return createdFile
    }

    /**
     * 16-bit blocks are widened sample by sample, so a short of -3 stays -3 as an Int. 32-bit
     * blocks are passed on as ints, and any other depth throws before the encoder is checked.
     */
    override fun putMemoryBlock(mb: AudioBuffer) {
        val data = when (mb.getBitDepth()) {
            16 -> {
                val shorts = mb.getInterleavedShorts(null)
                IntArray(shorts.size) { shorts[it].toInt() }
            }
            32 -> mb.getInterleavedInts()
            else -> throw Exception("Wrong input sample format.")
        }
        // No Encoder here means no start call has stored one since the last release; the state
        // becomes ERROR before the exception.
        encoder?.putSamples(data) ?: run {
            state = EncoderState.ERROR
            throw Exception("Encoder has not been configured.")
        }
    }

    /**
     * Remaining samples are flushed before the sample count is updated and the file is closed.
     * With no Encoder stored it only clears the field, and the state is never changed here.
     */
    override fun releaseEncoder() {
        encoder?.let { enc ->
            enc.flushSamples()
            enc.updateNumSamples()
            enc.closeFile()
        }
        encoder = null
    }

    override fun getEncoderState(): EncoderState {
        return state
    }

}
