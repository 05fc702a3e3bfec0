/*
 * Holds error and warning counts with their details, and picks the icon, badge text and detail
 * text by which counts are above zero.
 */
package errorview

internal data class ErrorViewModel(
  val showDetails: Boolean,
  val errorCount: Int,
  val warningCount: Int,
  val errorDetails: String,
  val warningDetails: String
) {
  fun getIconRes() = when {
    warningCount > 0 && errorCount > 0 -> R.drawable.error_combo
    warningCount > 0 -> R.drawable.warn
    else -> R.drawable.err
  }

  fun getCountText(): String {
    return when {
      // For example, 3 errors and 2 warnings give "3/2", and no errors or warnings give an empty
      // string.
      errorCount > 0 && warningCount > 0 -> "$errorCount/$warningCount"
      warningCount > 0 -> warningCount.toString()
      errorCount > 0 -> errorCount.toString()
      else -> ""
    }
  }

  fun getDetailsText(): String {
    return when {
      errorCount > 0 && warningCount > 0 -> "$errorDetails\n\n$warningDetails"
      warningCount > 0 -> warningDetails
      else -> errorDetails
    }
  }
}
