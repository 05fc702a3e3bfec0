/*
 * Forces lines inside the span to a fixed height and adds topPadding above the line holding the
 * span's start, by rewriting the font metrics passed in for each line. The original metrics are
 * saved once and restored for later lines until a line ends with a newline.
 */
package spans

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

internal class FixedLineHeightSpan(
  private val topPadding: Int,
  private val lineHeight: Int
) : LineHeightSpan {

  private var initialized = false
  private var savedAscent = -1
  private var savedDescent = -1
  private var savedTop = -1

  override fun chooseHeight(
    text: CharSequence,
    start: Int,
    end: Int,
    lineTop: Int,
    lineBottom: Int,
    fm: Paint.FontMetricsInt
  ) {
    val spanned = text as? Spanned ?: return
    val spanStart = spanned.getSpanStart(this)
    val spanEnd = spanned.getSpanEnd(this)

    when {
      // Restoring the saved metrics keeps later lines from scaling metrics that were already
      // scaled.
      initialized -> {
        fm.ascent = savedAscent
        fm.descent = savedDescent
        fm.top = savedTop
      }
      start >= spanStart -> {
        initialized = true
        savedAscent = fm.ascent
        savedDescent = fm.descent
        savedTop = fm.top
      }
    }

    if (start >= spanStart && end <= spanEnd && lineHeight > 0) {
      val realHeight = fm.descent - fm.ascent
      if (realHeight >= 0) {
        // The descent keeps its share of the height. For example, descent 5, ascent -15 and
        // lineHeight 40 give a ratio of 2, so descent becomes 10 and ascent becomes -30.
        fm.descent = Math.round(fm.descent * (lineHeight * 1.0f / realHeight))
        fm.ascent = fm.descent - lineHeight
      }
    }

    if (start <= spanStart && spanStart <= end && topPadding > 0) {
      fm.ascent -= topPadding
      fm.top -= topPadding
    }

    val endsWithNewLine = text.subSequence(start, end).toString().endsWith(
      "\n",
      false
    )
    if (endsWithNewLine) {
      initialized = false
    }
  }
}
