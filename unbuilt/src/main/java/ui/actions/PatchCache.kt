/*
 * Holds entries keyed by tag; each cancel call passes the tag's entry, null if absent, to a_2.y.
 */
package ui.actions

import androidx.activity.result.a_2
import androidx.collection.ArrayMap
import resources.attrs.StringValue

class PatchCache {

    private val entries = ArrayMap<StringValue, Any?>()

    fun cancelTag(tag: StringValue) {
        a_2.y(entries[tag])
    }

    fun cancelTagWithReason(tag: StringValue, reason: String?) {
        a_2.y(entries[tag])
    }

}
