package ui.actions

import androidx.collection.ArrayMap
import resources.attrs.StringValue

class PatchCache {

    private val entries = ArrayMap<StringValue, Any?>()

    /**
     * Looks up the tag's entry, null when absent.
     */
    fun cancelTag(tag: StringValue) {
        entries[tag]
    }

    fun cancelTagWithReason(tag: StringValue, reason: String?) {
        entries[tag]
    }

}
