/*
 * Creates a native encoding context for a destination and an optional correction target, given
 * either as paths or as descriptors. Configuration, sample packing, flushing, sample-count updates
 * and closing are all forwarded to native functions. The creating call also fills the one-element
 * arrays writeId and correctionWriteId, which updateNumSamples passes back later.
 * setConfiguration, putSamples and flushSamples treat a zero native result as failure and throw.
 */
package ru.syleno.wrappers.galdalio

class Encoder {

    class EncoderProcessException(override val message: String?) : Exception(message)
    class EncoderConfigException(override val message: String?) : Exception(message)

    /**
     * The native create call fills this array. Element 0 must be nonzero before updateNumSamples
     * will run.
     */
    private val writeId = LongArray(1) { 0 }
    private val correctionWriteId = LongArray(1) { 0 }
    /**
     * The field is nullable, but both constructors assign it the Long returned by the native
     * create call. The elvis throws below fire only while it is null.
     */
    private var wpc: Long? = null

    constructor(destFileName: String, corrFileName: String?) {
        wpc = createGaldalioContext(destFileName, corrFileName, writeId, correctionWriteId)
    }

    constructor(destFd: Int, corrFd: Int?) {
        // A missing correction descriptor is passed as -1.
        wpc = createGaldalioContextForFd(destFd, corrFd ?: -1, writeId, correctionWriteId)
    }

    private external fun createGaldalioContext(
        destFileName: String,
        corrFileName: String?,
        writeId: LongArray?,
        correctionWriteId: LongArray?
    ): Long

    private external fun createGaldalioContextForFd(
        destFd: Int,
        corrFd: Int,
        writeId: LongArray?,
        correctionWriteId: LongArray?
    ): Long

    private external fun setConfig(
        wpc: Long,
        bitrateFlag: Boolean,
        shapeFlag: Boolean,
        shape: Float,
        oversampleFlag: Int,
        oversampleFactor: Int,
        factorFlag: Int,
        joinStereoFlag: Int,
        optimizeMono: Int,
        md5Generate: Boolean
    ): Int

    private external fun packSamples(wpc: Long, samples: IntArray?): Int

    private external fun flushSamples(wpc: Long): Int

    private external fun updateNumSamples(wpc: Long, writeId: Long, correctionWriteId: Long)

    private external fun closeFile(wpc: Long): Long

    fun closeFile() {
        // Here and in the methods below, a zero handle skips the native call without error. The
        // inner if then yields Unit from let, so the elvis throw is not reached.
        wpc?.let {
            if (it != 0L) {
                closeFile(it)
            }
        } ?: throw EncoderProcessException("Encoder had not been initialized before.")
    }

    fun flushSamples() {
        wpc?.let {
            if (it != 0L)
                if (flushSamples(it) == 0)
                    throw EncoderProcessException("Failed to flush samples.")
        } ?: throw EncoderProcessException("Encoder had not been initialized before.")
    }

    @Throws(EncoderProcessException::class)
    fun putSamples(samples: IntArray) {
        wpc?.let {
            if (it != 0L)
                if (packSamples(it, samples) == 0)
                    throw EncoderProcessException("Failed to pack samples.")

        } ?: throw EncoderProcessException("Encoder had not been initialized before.")
    }

    fun setConfiguration(
        bitrateFlag: Boolean,
        shapeFlag: Boolean,
        shape: Float,
        oversampleFlag: Int,
        oversampleFactor: Int,
        factorFlag: Int,
        joinStereoFlag: Int,
        optimizeMono: Int,
        md5Generate: Boolean
    ) {
        wpc?.let {
            if (it != 0L)
                // All nine settings go to native setConfig in a single call. A zero return means
                // they were rejected, and the encoder stays unconfigured.
                if (setConfig(
                        it,
                        bitrateFlag,
                        shapeFlag,
                        shape,
                        oversampleFlag,
                        oversampleFactor,
                        factorFlag,
                        joinStereoFlag,
                        optimizeMono,
                        md5Generate
                    ) == 0
                )
                    throw EncoderConfigException("Wrong parameters. Encoder has not been configured.")
        } ?: throw EncoderConfigException("Encoder had not been initialized before.")
    }

    fun updateNumSamples() {
        wpc?.let {
            if (it != 0L) {
                // The write id must come from the native create call. correctionWriteId is passed
                // as it is, without this check.
                if (writeId[0] == 0L)
                    throw EncoderProcessException("Failed to update num samples. write_id is not initialized.")
                updateNumSamples(it, writeId[0], correctionWriteId[0])
            }
        } ?: throw EncoderProcessException("Encoder had not been initialized before.")
    }

    companion object {
        init {
            System.loadLibrary("galdalio-wrapper")    // "galdalio-wrapper.dll" in Windows
        }
    }
}
