/*
 * Turns one integer selector into one of two behaviours behind a plain function type: an
 * instanceof test that returns a Boolean, or a lookup from a label string to a constant via that
 * type's getLabel. Callers hold a matcher as (Any) -> Any? and must know from the index whether a
 * Boolean or a constant-or-null comes back. The companion object prebuilds instances for indices 0
 * through 29, and index is the only state, so one instance can serve any number of calls. Lookup
 * and check indices pair up by type: index 1 yields ConflictMode values that indices 0 and 3
 * accept.
 */
package app.json.read

/**
 * Per-field value matcher. Depending on [index] it either checks whether a value is an
 * instance of a given type, or converts a string label into the matching enum constant,
 * returning `null` when no constant has that label.
 */
internal class ValueMatcher(val index: Int) : (Any) -> Any? {
    /**
     * Maps the index to the type under test, and several indices share a type. Any index not
     * listed falls to the ViewNode check, including 29 and every label-lookup index such as 1 or
     * 5. Because this is public, calling it directly on a lookup matcher tests ViewNode, not the
     * type that matcher reads.
     */
    fun matchesType(value: Any) =
        when (index) {
            // ConflictMode is the type the index 1 lookup produces, so a value returned by
            // MATCHER_1 passes the checks for 0 and 3.
            0, 3 -> value is ConflictMode
            // AudioFormat values come from the index 5 lookup and are accepted by indices 4 and 6.
            4, 6 -> value is AudioFormat
            // Four indices share the Easing check; index 12 is the lookup that produces Easing
            // values.
            9, 13, 16, 17 -> value is Easing
            10, 14 -> value is RestartTask
            18, 27 -> value is Kind
            19, 28 -> value is VerticalAlignment
            20 -> value is ViewNode
            21 -> value is ViewGroup2
            22 -> value is WrapMode
            23 -> value is Overlap
            24 -> value is Visibility
            else -> value is ViewNode
        }

    /** Runs the type check or label lookup selected by [index]. */
    override fun invoke(value: Any): Any? {
        // Type-check indices return a Boolean. Lookup indices cast the value to String, so a
        // non-String argument throws ClassCastException rather than returning null, while a String
        // equal to no label returns null. Example: MATCHER_5 given the label of AudioFormat.BLANK
        // returns AudioFormat.BLANK.
        return when (index) {
            0 ->
                matchesType(value)
            // The when compares the string with each label by equals, in order. The match is exact
            // and case-sensitive, getLabel is called branch by branch until one matches, and if
            // two constants shared a label the earlier branch would win.
            1 ->
                (value as String).let {
                    when (it) {
                        ConflictMode.getLabel(ConflictMode.DEFAULT) -> ConflictMode.DEFAULT
                        ConflictMode.getLabel(ConflictMode.MERGE) -> ConflictMode.MERGE
                        ConflictMode.getLabel(ConflictMode.EXCLUDE) -> ConflictMode.EXCLUDE
                        else -> null
                    }
                }
            // No index in matchesType names AccessibilityRole, so this lookup is the only place
            // the type appears here.
            2 ->
                (value as String).let {
                    when (it) {
                        AccessibilityRole.getLabel(AccessibilityRole.NONE) -> AccessibilityRole.NONE
                        AccessibilityRole.getLabel(AccessibilityRole.BUTTON) ->
                            AccessibilityRole.BUTTON
                        AccessibilityRole.getLabel(AccessibilityRole.IMAGE) ->
                            AccessibilityRole.IMAGE
                        AccessibilityRole.getLabel(AccessibilityRole.TEXT) -> AccessibilityRole.TEXT
                        AccessibilityRole.getLabel(AccessibilityRole.EDIT_TEXT) ->
                            AccessibilityRole.EDIT_TEXT
                        AccessibilityRole.getLabel(AccessibilityRole.HEADER) ->
                            AccessibilityRole.HEADER
                        AccessibilityRole.getLabel(AccessibilityRole.TAB_BAR) ->
                            AccessibilityRole.TAB_BAR
                        AccessibilityRole.getLabel(AccessibilityRole.LIST) -> AccessibilityRole.LIST
                        AccessibilityRole.getLabel(AccessibilityRole.SELECT) ->
                            AccessibilityRole.SELECT
                        else -> null
                    }
                }
            // Index 3 tests the same type as index 0; both go through matchesType, so their
            // results never differ.
            3 ->
                matchesType(value)
            4 ->
                matchesType(value)
            5 ->
                (value as String).let {
                    when (it) {
                        AudioFormat.getLabel(AudioFormat.SELF) -> AudioFormat.SELF
                        AudioFormat.getLabel(AudioFormat.BLANK) -> AudioFormat.BLANK
                        else -> null
                    }
                }
            6 ->
                matchesType(value)
            7 ->
                (value as String).let {
                    when (it) {
                        Kind.getLabel(Kind.LEFT) -> Kind.LEFT
                        Kind.getLabel(Kind.CENTER) -> Kind.CENTER
                        Kind.getLabel(Kind.RIGHT) -> Kind.RIGHT
                        Kind.getLabel(Kind.START) -> Kind.START
                        Kind.getLabel(Kind.END) -> Kind.END
                        else -> null
                    }
                }
            8 ->
                (value as String).let {
                    when (it) {
                        VerticalAlignment.getLabel(VerticalAlignment.TOP) -> VerticalAlignment.TOP
                        VerticalAlignment.getLabel(VerticalAlignment.CENTER) ->
                            VerticalAlignment.CENTER
                        VerticalAlignment.getLabel(VerticalAlignment.BOTTOM) ->
                            VerticalAlignment.BOTTOM
                        VerticalAlignment.getLabel(VerticalAlignment.BASELINE) ->
                            VerticalAlignment.BASELINE
                        else -> null
                    }
                }
            // Each bare matchesType branch defers entirely to the table in matchesType. To change
            // what such an index accepts, edit that table, not this branch.
            9 ->
                matchesType(value)
            10 ->
                matchesType(value)
            11 ->
                (value as String).let {
                    when (it) {
                        RestartTask.getLabel(RestartTask.FADE) -> RestartTask.FADE
                        RestartTask.getLabel(RestartTask.TRANSLATE) -> RestartTask.TRANSLATE
                        RestartTask.getLabel(RestartTask.SCALE) -> RestartTask.SCALE
                        RestartTask.getLabel(RestartTask.NATIVE) -> RestartTask.NATIVE
                        RestartTask.getLabel(RestartTask.SET) -> RestartTask.SET
                        RestartTask.getLabel(RestartTask.NO_ANIMATION) -> RestartTask.NO_ANIMATION
                        else -> null
                    }
                }
            // Easing labels resolve to one of six constants, and the results satisfy the checks
            // for indices 9, 13, 16 and 17.
            12 ->
                (value as String).let {
                    when (it) {
                        Easing.getLabel(Easing.LINEAR) -> Easing.LINEAR
                        Easing.getLabel(Easing.EASE) -> Easing.EASE
                        Easing.getLabel(Easing.EASE_IN) -> Easing.EASE_IN
                        Easing.getLabel(Easing.EASE_OUT) -> Easing.EASE_OUT
                        Easing.getLabel(Easing.EASE_IN_OUT) -> Easing.EASE_IN_OUT
                        Easing.getLabel(Easing.SPRING) -> Easing.SPRING
                        else -> null
                    }
                }
            13 ->
                matchesType(value)
            14 ->
                matchesType(value)
            // No index in matchesType names BlendMode, so no type-check matcher here tests for the
            // values this lookup produces.
            15 ->
                (value as String).let {
                    when (it) {
                        BlendMode.getLabel(BlendMode.SOURCE_IN) -> BlendMode.SOURCE_IN
                        BlendMode.getLabel(BlendMode.SOURCE_ATOP) -> BlendMode.SOURCE_ATOP
                        BlendMode.getLabel(BlendMode.DARKEN) -> BlendMode.DARKEN
                        BlendMode.getLabel(BlendMode.LIGHTEN) -> BlendMode.LIGHTEN
                        BlendMode.getLabel(BlendMode.MULTIPLY) -> BlendMode.MULTIPLY
                        BlendMode.getLabel(BlendMode.SCREEN) -> BlendMode.SCREEN
                        else -> null
                    }
                }
            16 ->
                matchesType(value)
            17 ->
                matchesType(value)
            18 ->
                matchesType(value)
            19 ->
                matchesType(value)
            20 ->
                matchesType(value)
            21 ->
                matchesType(value)
            22 ->
                matchesType(value)
            23 ->
                matchesType(value)
            24 ->
                matchesType(value)
            // Index 25 produces WrapMode values, which the index 22 check accepts; index 26 below
            // does the same for Overlap and index 23.
            25 ->
                (value as String).let {
                    when (it) {
                        WrapMode.getLabel(WrapMode.NO_WRAP) -> WrapMode.NO_WRAP
                        WrapMode.getLabel(WrapMode.WRAP) -> WrapMode.WRAP
                        else -> null
                    }
                }
            26 ->
                (value as String).let {
                    when (it) {
                        Overlap.getLabel(Overlap.VERTICAL) -> Overlap.VERTICAL
                        Overlap.getLabel(Overlap.HORIZONTAL) -> Overlap.HORIZONTAL
                        Overlap.getLabel(Overlap.OVERLAP) -> Overlap.OVERLAP
                        else -> null
                    }
                }
            // Indices 27 and 28 repeat the Kind and VerticalAlignment checks of 18 and 19. Kind
            // values come from the index 7 lookup and VerticalAlignment values from index 8.
            27 ->
                matchesType(value)
            // Any index past 28 reaches the else branch and so the ViewNode check of matchesType.
            // This includes 29, negative values and larger ones.
            28 ->
                matchesType(value)
            else ->
                matchesType(value)
        }
    }

    companion object {
        @JvmField val MATCHER_0 = ValueMatcher(0)
        @JvmField val MATCHER_1 = ValueMatcher(1)
        @JvmField val MATCHER_2 = ValueMatcher(2)
        @JvmField val MATCHER_3 = ValueMatcher(3)
        @JvmField val MATCHER_4 = ValueMatcher(4)
        @JvmField val MATCHER_5 = ValueMatcher(5)
        @JvmField val MATCHER_6 = ValueMatcher(6)
        @JvmField val MATCHER_7 = ValueMatcher(7)
        @JvmField val MATCHER_8 = ValueMatcher(8)
        @JvmField val MATCHER_9 = ValueMatcher(9)
        @JvmField val MATCHER_10 = ValueMatcher(10)
        @JvmField val MATCHER_11 = ValueMatcher(11)
        @JvmField val MATCHER_12 = ValueMatcher(12)
        @JvmField val MATCHER_13 = ValueMatcher(13)
        @JvmField val MATCHER_14 = ValueMatcher(14)
        @JvmField val MATCHER_15 = ValueMatcher(15)
        @JvmField val MATCHER_16 = ValueMatcher(16)
        @JvmField val MATCHER_17 = ValueMatcher(17)
        @JvmField val MATCHER_18 = ValueMatcher(18)
        @JvmField val MATCHER_19 = ValueMatcher(19)
        @JvmField val MATCHER_20 = ValueMatcher(20)
        @JvmField val MATCHER_21 = ValueMatcher(21)
        @JvmField val MATCHER_22 = ValueMatcher(22)
        @JvmField val MATCHER_23 = ValueMatcher(23)
        @JvmField val MATCHER_24 = ValueMatcher(24)
        @JvmField val MATCHER_25 = ValueMatcher(25)
        @JvmField val MATCHER_26 = ValueMatcher(26)
        @JvmField val MATCHER_27 = ValueMatcher(27)
        @JvmField val MATCHER_28 = ValueMatcher(28)
        /**
         * MATCHER_29 has no branch of its own in either when, so it behaves as a ViewNode type
         * check.
         */
        @JvmField val MATCHER_29 = ValueMatcher(29)
    }
}
