/*
 * Steps through a list of tips in an inflated constraint layout and shows each tip's bitmap,
 * looked up by tip id, along with its description and title. currentIndex is the only navigation
 * state. showTip moves it only to a valid index and then refreshes the previous button's
 * visibility and the next button's label. On the last tip, the next action stores the
 * tips-disabled setting if the checkbox is ticked and then runs the callback given to
 * setOnFinished.
 */
package app.obneza

import ru.syleno.audio.audioeditor.R
import app.audio.WorkspaceManager
import app.audio.CategoryItem
import app.audio.LocalizationManager
import app.audio.LocalizedModule
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ru.syleno.audio.audioeditor.controls.std.Button
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox

// Диалог с советами: показывает изображения и описания, имеет кнопки ОК/далее и чекбокс.
class TipDialog(
    tips: ArrayList<CategoryItem>,
    bitmaps: HashMap<Any, Bitmap>
) : LocalizedModule {
    private val tips: List<CategoryItem> = tips
    private val bitmaps: Map<Any, Bitmap> = bitmaps
    private val localization: LocalizationManager = WorkspaceManager.getInstance().getLocalizer()
    /**
     * The inflated root must be a ConstraintLayout, or the cast throws during construction.
     */
    val layout: ConstraintLayout = WorkspaceManager.getInstance().let { WorkspaceManager.inflateLayout(R.layout.part_tips_dialog) } as ConstraintLayout
    private val disableAllCheckBox: MyCheckBox
    /**
     * Index of the tip on screen; it stays 0 when the list is empty.
     */
    private var currentIndex = 0
    private var onFinished: Runnable? = null

    init {
        // чекбокс отключения всех советов
        disableAllCheckBox = layout.findViewById<MyCheckBox>(R.id.checkBoxDisableAllTips)!!
        disableAllCheckBox.setText(localization.getMenuLabel(this, "disable_all_tips"))
        // заголовок диалога
        layout.findViewById<TextView>(R.id.textViewTipDialogTitle)!!.setText(
            localization.getMessageLabel(this, "title")
        )
        // кнопка "назад"
        val prevButton = layout.findViewById<Button>(R.id.buttonTipsPrevious)!!
        prevButton.setLayoutType(2)
        prevButton.setLabel(localization.getButtonLabel(this, "prev"))
        prevButton.setOnClickListener(IndexedClickListener(this, 0))
        // кнопка "далее/ок": на последнем совете закрывает диалог
        val nextButton = layout.findViewById<Button>(R.id.buttonTipsNext)!!
        nextButton.setLayoutType(2)
        // The next button gets its label only in showTip, so with an empty list it stays
        // unlabelled.
        nextButton.setOnClickListener(IndexedClickListener(this, 1))
        // отображаем первый совет
        if (tips.isNotEmpty()) {
            // The first tip's title replaces the localized dialog title set above.
            showTip(0)
        }
    }

    fun onPrevClicked() {
        // At the first tip this asks for index -1, which showTip rejects; currentIndex stays 0 and
        // only the buttons are refreshed.
        showTip(currentIndex - 1)
    }

    fun onNextClicked() {
        // With an empty list lastIndex is -1, so the first press goes straight to the finish
        // branch.
        if (currentIndex < tips.lastIndex) {
            showTip(currentIndex + 1)
        } else {
            if (disableAllCheckBox.isChecked()) {
                WorkspaceManager.getInstance().getSettings().setTipsDisabled(true)
            }
            // If no callback is set, finishing does nothing beyond saving the checkbox choice.
            onFinished?.run()
        }
    }

    // показывает совет по индексу: обновляет изображение, описание и кнопки
    private fun showTip(index: Int) {
        // An out-of-range index changes nothing on screen except the buttons, which are refreshed
        // from the unchanged currentIndex.
        val valid = index >= 0 && index < tips.size
        val nextButton = layout.findViewById<Button>(R.id.buttonTipsNext)!!
        val prevButton = layout.findViewById<Button>(R.id.buttonTipsPrevious)!!
        if (valid) {
            currentIndex = index
            val imageView = layout.findViewById<ImageView>(R.id.imageViewTipsImage)!!
            val descriptionView = layout.findViewById<TextView>(R.id.textViewTipsDescription)!!
            val tip = tips.getOrNull(currentIndex)
            if (tip != null) {
                val bitmap = bitmaps[tip.id]
                // A tip with no bitmap under its id clears the image, and the view is collapsed
                // with GONE.
                if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageResource(0)
                imageView.setVisibility(if (bitmap == null) View.GONE else View.VISIBLE)
                descriptionView.setText(tip.description)
                val title = tip.title
                layout.findViewById<TextView>(R.id.textViewTipDialogTitle)!!.setText(title)
            }
        }
        // INVISIBLE rather than GONE keeps the previous button's space in the layout while the
        // first tip is shown.
        prevButton.setVisibility(if (currentIndex > 0) View.VISIBLE else View.INVISIBLE)
        // The last tip reads "ok" and every other tip reads "next"; with three tips, index 2 gives
        // "ok" and indexes 0 and 1 give "next".
        val nextKey = if (currentIndex == tips.lastIndex) "ok" else "next"
        nextButton.setLabel(localization.getButtonLabel(this, nextKey))
        nextButton.setIconResource(R.drawable.checkmark)
    }

    fun setOnFinished(onFinished: Runnable) {
        // Only one callback is kept, so a later call replaces the earlier one.
        this.onFinished = onFinished
    }

    override fun getLocalizationModuleName(): String = "TipDialog"

    /**
     * Each group must match the lookup that reads it: menu labels for the checkbox, message labels
     * for the title, and button labels for prev, next and ok.
     */
    override fun getDefaultLocalizedStrings(): Map<String, Map<String, String>> {
        val menu = mapOf(
            "disable_all_tips" to "Disable all tips"
        )
        val messages = mapOf(
            "title" to "Tips"
        )
        val buttons = mapOf(
            "prev" to "Prev.",
            "next" to "Next",
            "ok" to "OK"
        )
        return mapOf(
            LocalizationManager.menuKey to menu,
            LocalizationManager.messageKey to messages,
            LocalizationManager.buttonKey to buttons
        )
    }
}
