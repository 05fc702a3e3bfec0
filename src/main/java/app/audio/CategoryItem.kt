/*
 * Holds one category entry (id, title, description and a default image resource id) that never
 * changes after construction. Equality is by value: two items with the same four fields compare
 * equal and hash alike, so they can serve as set members or map keys.
 */
package app.audio

class CategoryItem(id: String, title: String, description: String, defaultImageResId: Int) {
    val id: String
    val title: String
    val description: String

    private val defaultImageResId: Int

    fun getDefaultImageResId(): Int {
        return defaultImageResId
    }

    init {
        this.id = id
        this.title = title
        this.description = description
        this.defaultImageResId = defaultImageResId
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is CategoryItem) return false

        if (id != o.id) return false
        if (title != o.title) return false
        if (description != o.description) return false
        return defaultImageResId == o.defaultImageResId
    }

    /**
     * The hash uses the same four fields as equals, folded with multiplier 31 in the same order,
     * so equal items always share a hash code.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + defaultImageResId
        return result
    }

    override fun toString(): String {
        return "$id, title=$title, description=$description, defaultImageResId=$defaultImageResId)"
    }
}
