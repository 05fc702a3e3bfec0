/*
 * Provides reusable function objects that, chosen by index, either map a layout-mode label to its
 * LayoutMode or test whether a value is of a given type. Index 0 parses, and any other index
 * returns a Boolean from matchesType. The companion holds one shared instance for each index from
 * 0 to 29.
 */
package app.json.read

internal class TypeCheckFunction(
    val index: Int,
) : Function1<Any?, Any?> {
    /**
     * Index 0 casts its argument to String, so a non-String input throws, and an unmatched label
     * yields null. For example, index 5 returns true only when given a LayoutMode.
     */
    override operator fun invoke(v: Any?): Any? = when (index) {
        // Parses a layout mode from its label.
        0 -> when (v as String) {
            LayoutMode.getLabel(LayoutMode.PAGING) -> LayoutMode.PAGING
            LayoutMode.getLabel(LayoutMode.DEFAULT) -> LayoutMode.DEFAULT
            else -> null
        }
        else -> matchesType(v)
    }

    /**
     * Indices not listed, such as 29 or 0 when called directly, fall back to the Kind check.
     */
    fun matchesType(v: Any?): Boolean = when (index) {
        1, 7, 9, 13, 15, 19, 21, 24, 26 -> v is Kind
        2, 8, 10, 14, 16, 20, 22, 25, 27 -> v is VerticalAlignment
        3 -> v is HeaderItem
        4 -> v is FooterItem
        5 -> v is LayoutMode
        11, 17 -> v is ImageScaleType
        6, 12, 18, 23, 28 -> v is Visibility
        else -> v is Kind
    }

    companion object {
        /**
         * This is the only instance whose invoke can return a non-Boolean.
         */
        val PARSE_MODE = TypeCheckFunction(0)
        val MATCH_1 = TypeCheckFunction(1)
        val MATCH_2 = TypeCheckFunction(2)
        val MATCH_3 = TypeCheckFunction(3)
        val MATCH_4 = TypeCheckFunction(4)
        val MATCH_5 = TypeCheckFunction(5)
        val MATCH_6 = TypeCheckFunction(6)
        val MATCH_7 = TypeCheckFunction(7)
        val MATCH_8 = TypeCheckFunction(8)
        val MATCH_9 = TypeCheckFunction(9)
        val MATCH_10 = TypeCheckFunction(10)
        val MATCH_11 = TypeCheckFunction(11)
        val MATCH_12 = TypeCheckFunction(12)
        val MATCH_13 = TypeCheckFunction(13)
        val MATCH_14 = TypeCheckFunction(14)
        val MATCH_15 = TypeCheckFunction(15)
        val MATCH_16 = TypeCheckFunction(16)
        val MATCH_17 = TypeCheckFunction(17)
        val MATCH_18 = TypeCheckFunction(18)
        val MATCH_19 = TypeCheckFunction(19)
        val MATCH_20 = TypeCheckFunction(20)
        val MATCH_21 = TypeCheckFunction(21)
        val MATCH_22 = TypeCheckFunction(22)
        val MATCH_23 = TypeCheckFunction(23)
        val MATCH_24 = TypeCheckFunction(24)
        val MATCH_25 = TypeCheckFunction(25)
        val MATCH_26 = TypeCheckFunction(26)
        val MATCH_27 = TypeCheckFunction(27)
        val MATCH_28 = TypeCheckFunction(28)
        val MATCH_29 = TypeCheckFunction(29)
    }
}
