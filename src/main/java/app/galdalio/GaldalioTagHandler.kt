/*
 * Maps track metadata to and from named text tags and binary cover-art tags through a TagEditor
 * opened on a file path or a content URI. Writing clears every existing tag, appends the values
 * from a TrackInfo, then saves and closes the editor. Reading builds a TrackInfo from the tags and
 * picks one binary tag as artwork only when its leading bytes match an entry in imageSignatures.
 * Track and disc numbers share one tag with their counts, joined or split on a slash.
 */
package app.galdalio

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.audio.WorkspaceManager
import app.audio.SerializablePair
import app.pkg.DivUtils
import java.nio.ByteBuffer
import java.nio.charset.Charset
import ru.syleno.wrappers.galdalio.TagEditor

class GaldalioTagHandler: DivUtils() {
    /**
     * Also used in reverse by readTags: a tag name found in no entry's value here is dropped on
     * read.
     */
    private val tagNames = mapOf(
        MetadataKey.ARTIST to "Artist",
        MetadataKey.TITLE to "Title",
        MetadataKey.ALBUM_ARTIST to "Album Artist",
        MetadataKey.ALBUM to "Album",
        MetadataKey.DATE to "Year",
        MetadataKey.GENRE to "Genre",
        MetadataKey.PUBLISHER to "Publisher",
        MetadataKey.COMPOSER to "Composer",
        MetadataKey.COMMENT to "Comment"
    )
    private val coverArtKey: String = "Cover Art (front)" // "Cover Art (front)"
    private val trackKey: String = "Track"
    private val discKey: String = "Disc"

    // Magic bytes (offset, content) identifying the image type of the cover art
    private val imageSignatures = mapOf(
        "image/png" to arrayOf(OggSegment(1, "PNG".toByteArray(Charset.defaultCharset()))),
        "image/gif" to arrayOf(OggSegment(0, "GIF".toByteArray(Charset.defaultCharset()))),
        "image/bmp" to arrayOf(OggSegment(0, "BM".toByteArray(Charset.defaultCharset()))),
        "image/tiff" to arrayOf(OggSegment(0, "II".toByteArray(Charset.defaultCharset()))),
        "image/jpeg" to arrayOf(OggSegment(0, byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()))),
        "image/webp" to arrayOf(OggSegment(0, "RIFF".toByteArray(Charset.defaultCharset())), OggSegment(8, "WEBP".toByteArray(Charset.defaultCharset())))
    )

    /**
     * Replaces all tags in the opened file, then writes and closes the editor, so each TagEditor
     * passed in can be used for only one call.
     */
    private fun writeTags(editor: TagEditor, trackInfo: TrackInfo?) {
        val tagCount: Int = editor.getNumTags()

        // Names are collected into an array before any deletion, so deleting cannot shift the
        // indexes still being read.
        for (tagName in Array(tagCount) { editor.getTagNameByIndex(it) }) {
            editor.deleteTagItem(tagName)
        }

        val binaryTagCount: Int = editor.getNumBinaryTags()

        for (tagName in Array(binaryTagCount) { editor.getBinaryTagNameByIndex(it) }) {
            editor.deleteTagItem(tagName)
        }

        trackInfo?.apply {
            for (mdKey in keys()) {
                // Counts are skipped here because they are folded into the TRACK or DISC value
                // below; a count with no matching number is never written.
                if (mdKey == MetadataKey.DISC_COUNT || mdKey == MetadataKey.TRACK_COUNT)
                    continue
                if (mdKey == MetadataKey.TRACK) {
                    var metadataValue = get(mdKey)
                    if (has(MetadataKey.TRACK_COUNT))
                        // For example, TRACK "3" with TRACK_COUNT "12" is stored as "3/12", which
                        // readTags splits back into the two keys.
                        metadataValue += "/" + get(MetadataKey.TRACK_COUNT)

                    editor.appendTagItem(trackKey, metadataValue!!)
                } else if (mdKey == MetadataKey.DISC) {
                    var metadataValue = get(mdKey)
                    if (has(MetadataKey.DISC_COUNT))
                        metadataValue += "/" + get(MetadataKey.DISC_COUNT)

                    editor.appendTagItem(discKey, metadataValue!!)
                } else tagNames[mdKey]?.also { tagName ->
                    val metadataValue = get(mdKey)!!

                    // Since every tag was already deleted above, a blank value just leaves that
                    // tag absent.
                    if (metadataValue.isBlank()) {
                        editor.deleteTagItem(tagName)
                    } else {
                        editor.appendTagItem(tagName, metadataValue)
                    }
                }
            }

            // A set uri takes priority over in-memory artwork; the buffer is sized from the
            // document's reported length.
            val coverArtBytes = uri?.let {
                DocumentFile.fromSingleUri(WorkspaceManager.getHostContext(), it)?.let { coverArt ->
                    val imageContent = ByteArray(coverArt.length().toInt())
                    WorkspaceManager.getContentResolver().openInputStream(coverArt.uri)?.use {
                        DivUtils.readBytes(it).copyInto(imageContent)
                    }
                    imageContent
                }
            } ?: artwork?.first as ByteArray?

            if (coverArtBytes != null) editor.appendBinaryTagItem(coverArtKey, coverArtBytes)
        }

        // Changes are saved before the file is closed; closing first would drop the edits.
        editor.writeTags()
        editor.closeFile()
    }

    /**
     * Returns false only for a null path; otherwise it returns true without checking how the write
     * went.
     */
    override fun writeTagsToPath(trackInfo: TrackInfo?, filePath: String?): Boolean {
        filePath?.apply {
            writeTags(TagEditor(filePath, true), trackInfo)

            return true
        }

        return false
    }

    /**
     * Returns false when no descriptor can be opened for read-write access.
     */
    override fun writeTagsToUri(trackInfo: TrackInfo?, uri: Uri): Boolean {
        WorkspaceManager.getHostContext().contentResolver.openFileDescriptor(uri, "rw")?.apply {
            // detachFd hands the raw descriptor to TagEditor, and the ParcelFileDescriptor no
            // longer closes it.
            val fileDescriptor: Int = detachFd()

            writeTags(TagEditor(fileDescriptor, true), trackInfo)

            return true
        }

        return false
    }

    /**
     * Returns null when the URI cannot be opened or the file holds no text or binary tags.
     */
    fun readTags(uri: Uri): TrackInfo? = WorkspaceManager.getHostContext().contentResolver.openFileDescriptor(uri, "r")?.run {
        var trackInfo: TrackInfo? = null

        val fileDescriptor: Int = detachFd()
        val editor = TagEditor(fileDescriptor, false)
        val tagCount: Int = editor.getNumTags()
        val binaryTagCount: Int = editor.getNumBinaryTags()

        if (tagCount > 0 || binaryTagCount > 0) {
            trackInfo = TrackInfo()

            trackInfo.apply {
                for (i in 0..<tagCount) {
                    val tagName = editor.getTagNameByIndex(i)

                    if (tagName == trackKey) {
                        val trackInfoValues = editor.getTagItem(tagName).split("/")

                        // A value with no slash, such as "7", sets only TRACK.
                        put(MetadataKey.TRACK, trackInfoValues[0])

                        if (trackInfoValues.size > 1)
                            put(MetadataKey.TRACK_COUNT, trackInfoValues[1])
                    } else if (tagName == discKey) {
                        val discInfoValues = editor.getTagItem(tagName).split("/")

                        put(MetadataKey.DISC, discInfoValues[0])

                        if (discInfoValues.size > 1)
                            put(MetadataKey.DISC_COUNT, discInfoValues[1])
                    } else
                        tagNames.entries.firstOrNull { it.value == tagName }?.key?.let { key -> put(key, editor.getTagItem(tagName)) }
                }

                if (binaryTagCount > 0) {
                    val binaryTagNames = Array(binaryTagCount) { editor.getBinaryTagNameByIndex(it) }
                    val artworkIndex = binaryTagNames.indexOf(coverArtKey)
                    // Without a tag under coverArtKey, the last binary tag is used as artwork
                    // instead.
                    val artworkKey = if (artworkIndex >= 0) coverArtKey else binaryTagNames.last()
                    // copyOf gives a separate array, so the artwork kept in TrackInfo does not
                    // share storage with what the editor returned.
                    val artworkBytes = editor.getBinaryTagItem(artworkKey).copyOf()

                    if (artworkBytes.isNotEmpty()) {
                        val byteBuffer = ByteBuffer.wrap(artworkBytes)
                        val imageType = imageSignatures.entries.firstOrNull { (_, value) ->
                            value.all { target ->
                                if (target.offset + target.data.size > byteBuffer.limit()) return@all false
                                byteBuffer.position(target.offset)

                                byteBuffer.run {
                                    val bytes = ByteArray(target.data.size)
                                    get(bytes)
                                    bytes.contentEquals(target.data)
                                }
                            }
                        }?.key

                        if (imageType != null) {
                            artwork = SerializablePair(artworkBytes, imageType)
                            // Clearing uri means a later writeTags falls back to these bytes
                            // rather than a stale document, because writeTags prefers uri.
                            this.uri = null
                        }
                    }
                }
            }
        }

        // The editor is closed on both branches, whether or not any tags were found.
        editor.closeFile()
        trackInfo
    }
}
