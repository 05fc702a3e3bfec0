/*
 * Opens a native decoding context from a file path or descriptor, then reads stream properties and
 * decoded samples through it. Each constructor hands the native code a one-element LongArray to
 * fill with the handle. A blank returned string counts as success; any other text is thrown. Every
 * public member checks wpc against zero before forwarding it to the matching external function.
 * unpackSamples sizes each read from getNumChannels, getNumSamples and the position in seekSample.
 */
package ru.syleno.wrappers.galdalio

import kotlin.math.min

/**
 * Wraps a native GaldaLio context handle held in wpc. Zero means no context: getters then return
 * zero, while checkModeFlag, closeFile and unpackSamples throw.
 */
class Decoder {

    /**
     * Each constant is a bit mask tested against the Int from native getModeFlags. MODE_XMODE
     * spans several bits, so it matches when any one of them is set.
     */
    enum class ModeFlag(val bitValue: Int) {
        MODE_WVC(0x1),
        MODE_LOSSLESS(0x2),
        MODE_HYBRID(0x4),
        MODE_FLOAT(0x8),
        MODE_VALID_TAG(0x10),
        MODE_HIGH(0x20),
        MODE_FAST(0x40),
        MODE_EXTRA(0x80),
        MODE_APETAG(0x100),
        MODE_SFX(0x200),
        MODE_VERY_HIGH(0x400),
        MODE_MD5(0x800),
        MODE_XMODE(0x7000),
        MODE_DNS(0x8000);

        /**
         * This tests for overlap, not equality. With nativeFlags 0x2000, MODE_XMODE gives 0x2000
         * and 0x7000 = 0x2000, which is above zero, so the result is true.
         */
        fun checkNativeFlag(nativeFlags: Int): Boolean {
            return (nativeFlags and bitValue) > 0
        }
    }

    class GaldalioDecoderException(message: String) : Exception(message)

    private val notInitializedExcStr = "Galdalio decoder had not been initialized"

    /**
     * A constructor fills in the native context handle, and every public member tests it against
     * zero before use.
     */
    private var wpc = 0L
    /**
     * The buffer is reused across unpackSamples calls, and its size is kept a multiple of the
     * channel count. In stereo, 8192 slots hold 4096 frames per call.
     */
    private var buffer = IntArray(8192)

    constructor(srcFileName: String, missingCorrErrorFlag: Boolean) {
        // This is an out-parameter: the native code writes the handle into element 0. The local
        // name shadows the field, hence this.wpc below.
        val wpc = longArrayOf(0)
        val errorMessage = createGaldalioContextFromFile(wpc, srcFileName, missingCorrErrorFlag)
        if (errorMessage.isBlank())
            this.wpc = wpc[0]
        else {
            throw GaldalioDecoderException("Failed to open $srcFileName. Error: $errorMessage")
        }
    }

    constructor(srcFd: Int, missingCorrErrorFlag: Int?) {
        val wpc = longArrayOf(0)
        // A null flag is passed to the native code as 0.
        val errorMessage = createGaldalioContextFromFd(
            wpc,
            srcFd,
            missingCorrErrorFlag ?: 0
        )
        if (errorMessage.isBlank())
            this.wpc = wpc[0]
        else {
            throw GaldalioDecoderException("Failed to open file descriptor $srcFd. Error: $errorMessage")
        }
    }

    private external fun createGaldalioContextFromFile(wpc: LongArray?, srcFileName: String?, missingCorrErrorFlag: Boolean): String

    private external fun createGaldalioContextFromFd(wpc: LongArray?, srcFd: Int, missingCorrErrorFlag: Int): String

    private external fun closeFile(wpc: Long): Long

    private external fun getFileFormat(wpc: Long): Char

    private external fun getModeFlags(wpc: Long): Int

    private external fun getNumChannels(wpc: Long): Int

    private external fun getSampleRate(wpc: Long): Int

    private external fun getBitsPerSample(wpc: Long): Int

    private external fun getBytesPerSample(wpc: Long): Int

    private external fun getAverageBitrate(wpc: Long): Double

    private external fun unpackSamples(wpc: Long, samplesBuf: IntArray?, numSamples: Int): Int

    private external fun getNativeSampleRate(wpc: Long): Int

    private external fun getNumSamples64(wpc: Long): Long

    private external fun getSampleIndex64(wpc: Long): Long

    private external fun getChannelMask(wpc: Long): Int

    private external fun seekSample64(wpc: Long, sample: Long): Boolean

    @Throws(GaldalioDecoderException::class)
    fun checkModeFlag(flag: ModeFlag): Boolean {
        return if (wpc != 0L)
            flag.checkNativeFlag(getModeFlags(wpc))
        else
            throw GaldalioDecoderException(notInitializedExcStr)
    }

    fun closeFile() {
        if (wpc != 0L)
            closeFile(wpc)
        else
            throw GaldalioDecoderException(notInitializedExcStr)
    }

    fun getAverageBitrate(): Double {
        return if(wpc != 0L) getAverageBitrate(wpc) else 0.0
    }

    fun getBitsPerSample(): Int {
        return if(wpc != 0L) getBitsPerSample(wpc) else 0
    }

    fun getBytesPerSample(): Int {
        return if(wpc != 0L) getBytesPerSample(wpc) else 0
    }

    fun getChannelMask(): Int {
        return if(wpc != 0L) getChannelMask(wpc) else 0
    }

    fun getNativeSampleRate(): Int {
        return if(wpc != 0L) getNativeSampleRate(wpc) else 0
    }

    fun getNumChannels(): Int {
        return if(wpc != 0L) getNumChannels(wpc) else 0
    }

    fun getNumSamples(): Long {
        return if(wpc != 0L) getNumSamples64(wpc) else 0
    }

    /**
     * Reading returns the native sample index. Writing asks the native code to seek, ignores the
     * Boolean it returns, and does nothing without a context.
     */
    var seekSample: Long
        get() { return if(wpc != 0L) getSampleIndex64(wpc) else 0 }
        set(value) {
            if (wpc != 0L)
                seekSample64(wpc, value)
        }

    fun getSampleRate(): Int {
        return if(wpc != 0L) getSampleRate(wpc) else 0
    }

    fun unpackSamples(): IntArray {
        if (wpc != 0L) {
            // The buffer is reallocated when the channel count does not divide its length. For
            // example, 8192 with 3 channels leaves a remainder of 2, so a new buffer of 12288 is
            // made.
            if (buffer.isEmpty() || buffer.size % getNumChannels() != 0)
                buffer = IntArray(4096 * getNumChannels())
            // The read asks for the smaller of the samples left after the current index and the
            // frames the buffer holds. With 1000 left in stereo and 8192 slots, that is min(1000,
            // 4096) = 1000.
            val n = unpackSamples(wpc, buffer, min((getNumSamples() - seekSample).toInt(), buffer.size / getNumChannels()))
            // The native result counts frames, so a short read of 1000 stereo frames returns a
            // 2000-element copy. Both branches return a new array rather than the reused buffer,
            // and a result of 0 gives an empty one.
            return if (n != buffer.size / getNumChannels())
                buffer.copyOf(n * getNumChannels())
            else
                buffer.copyOf(buffer.size)
        }
        else
            throw GaldalioDecoderException(notInitializedExcStr)
    }

    companion object {
        /**
         * This runs when the class is first initialized and loads the library behind every
         * external function.
         */
        init {
            System.loadLibrary("galdalio-wrapper")    // "galdalio-wrapper.dll" in Windows
        }
    }
}
