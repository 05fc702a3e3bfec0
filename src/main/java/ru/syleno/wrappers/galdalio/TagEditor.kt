/*
 * Opens a native tag handle for a file path or descriptor and throws when the native open returns
 * zero. Every later call then forwards that handle to a native function. Text items and binary
 * items form two parallel families, each with a count, a name-by-index lookup, a getter, an append
 * and a delete. A caller can list items by pairing getNumTags with getTagNameByIndex, or
 * getNumBinaryTags with getBinaryTagNameByIndex. writeTags and closeFile pass the handle to native
 * writeTag and closeFile.
 */
package ru.syleno.wrappers.galdalio

class TagEditor {
    class GaldalioWrapperTagEditorException(message: String) : Exception(message) {}

    /**
     * The handle is nonzero after construction, because both constructors throw when the native
     * open returns zero.
     */
    private var handle = 0L
    private val strNotInitializedExc = "GaldalioTagEditor is not initialized"

    constructor(srcFileName: String, readOnlyFlag: Boolean) {
        handle = openFile(srcFileName, readOnlyFlag)
        if (handle == 0L)
            throw GaldalioWrapperTagEditorException("Failed to open file $srcFileName")
    }

    constructor(srcFd: Int, readOnlyFlag: Boolean) {
        handle = openFd(srcFd, readOnlyFlag)
        if (handle == 0L)
            throw GaldalioWrapperTagEditorException("Failed to open file descriptor $srcFd")
    }

    private external fun openFile(srcFileName: String, readOnlyFlag: Boolean): Long
    private external fun openFd(srcFd: Int, readOnlyFlag: Boolean): Long
    private external fun deleteTagItem(handle: Long, tagItem: String): Boolean
    private external fun appendBinaryTagItem(handle: Long, tagItem: String, value: ByteArray): Boolean
    private external fun appendTagItem(handle: Long, tagItem: String, value: String): Boolean
    private external fun closeFile(handle: Long)
    private external fun getBinaryTagItem(handle: Long, tagItem: String): ByteArray
    private external fun getBinaryTagItemNameByIndex(handle: Long, index :Int): String
    private external fun getTagItemNameByIndex(handle: Long, index: Int): String
    private external fun getNumBinaryTagItems(handle: Long): Int
    private external fun getNumTagItems(handle: Long): Int
    private external fun getTagItem(handle: Long, tagItem: String): String
    private external fun writeTag(handle: Long): Int

    /**
     * The index goes to the native code without any range check here.
     */
    fun getBinaryTagNameByIndex(index: Int): String {
        if (handle != 0L)
            return getBinaryTagItemNameByIndex(handle, index)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    /**
     * The count methods return 0 without a handle. The name, get, append, delete, write and close
     * methods throw instead.
     */
    fun getNumBinaryTags(): Int {
        return if (handle != 0L)
            getNumBinaryTagItems(handle)
        else
            0
    }

    fun getTagNameByIndex(index: Int): String {
        if (handle != 0L)
            return getTagItemNameByIndex(handle, index)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }
    fun getNumTags(): Int {
        return if (handle != 0L)
            getNumTagItems(handle)
        else
            0
    }

    /**
     * The Boolean from the native call goes straight back to the caller, as in both append
     * methods.
     */
    fun deleteTagItem(tagItem: String): Boolean {
        return if (handle != 0L)
            deleteTagItem(handle, tagItem)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    fun appendTagItem(tagItem: String, value: String): Boolean {
        if (handle != 0L)
            return appendTagItem(handle, tagItem, value)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    @Throws(GaldalioWrapperTagEditorException::class)
    fun getTagItem(tagItem: String): String {
        return if (handle != 0L)
            getTagItem(handle, tagItem)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    fun appendBinaryTagItem(tagItem: String, value: ByteArray): Boolean {
        return if (handle != 0L)
            appendBinaryTagItem(handle, tagItem, value)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    @Throws(GaldalioWrapperTagEditorException::class)
    fun getBinaryTagItem(tagItem: String): ByteArray {
        return if (handle != 0L)
            getBinaryTagItem(handle, tagItem)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    fun writeTags() {
        if (handle != 0L)
            writeTag(handle)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    fun closeFile() {
        if (handle != 0L)
            closeFile(handle)
        else
            throw GaldalioWrapperTagEditorException(strNotInitializedExc)
    }

    companion object {
        /**
         * This runs when TagEditor is first initialized and loads the library behind every
         * external function.
         */
        init {
            System.loadLibrary("galdalio-wrapper")
        }
    }
}
