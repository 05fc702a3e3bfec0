/*
 * Builds a floating converter panel from one inflated layout that holds four buttons and four
 * captions, and sets the caption text from the localization manager. Callers attach their own
 * click handlers through the setters, and toggle shows or hides the whole panel. Showing makes the
 * root visible, then fades the items in while sliding them 10 dp back to their resting place.
 * Hiding plays the reverse and sets the root to GONE only after a 200 ms delay, when the 100 ms
 * animation is already over. The English strings in getDefaultLocalizedStrings match the keys
 * looked up in init.
 */
package app.obneza

import ru.syleno.audio.audioeditor.R
import app.audio.WorkspaceManager
import app.audio.LocalizationManager
import app.audio.LocalizedModule
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

class ConverterFabPanel : LocalizedModule {
    private val rootView: View = WorkspaceManager.inflateLayout(R.layout.fab_converter_panel)
    /**
     * The layout must contain every id looked up here and in init, because each findViewById is
     * followed by !! and a missing view throws while the panel is being constructed.
     */
    private val toggleButton: ImageButton = rootView.findViewById<ImageButton>(R.id.fab_converter_toggle)!!
    private val addFilesButton: ImageButton = rootView.findViewById<ImageButton>(R.id.fab_converter_add_files)!!
    private val addFolderButton: ImageButton = rootView.findViewById<ImageButton>(R.id.fab_converter_add_folder)!!
    private val clearButton: ImageButton = rootView.findViewById<ImageButton>(R.id.fab_converter_clear)!!
    private val clearText: TextView
    private val addFilesText: TextView
    private val addFolderText: TextView
    private val runText: TextView
    /**
     * Screen density turns the 10 dp slide distance into pixels; at density 2.0 the items move 20
     * px.
     */
    private val density: Float

    init {
        // Each key read below has a matching English default in the message group of
        // getDefaultLocalizedStrings.
        val localization = WorkspaceManager.getInstance().getLocalizationManager()
        // clearText
        clearText = rootView.findViewById<TextView>(R.id.fab_converter_clear_text)!!.apply {
            text = localization.getMessageLabel(this@ConverterFabPanel, "clear_list")
        }
        // addFilesText
        addFilesText = rootView.findViewById<TextView>(R.id.fab_converter_add_files_text)!!.apply {
            text = localization.getMessageLabel(this@ConverterFabPanel, "add_files")
        }
        // addFolderText
        addFolderText = rootView.findViewById<TextView>(R.id.fab_converter_add_folder_text)!!.apply {
            text = localization.getMessageLabel(this@ConverterFabPanel, "add_folder")
        }
        // runText
        runText = rootView.findViewById<TextView>(R.id.fab_converter_run_text)!!.apply {
            text = localization.getMessageLabel(this@ConverterFabPanel, "run_convert")
        }
        density = WorkspaceManager.getHostContext().getResources().getDisplayMetrics().density
    }

    fun getRootView(): View = rootView

    fun toggle() {
        // Visibility decides the direction: a visible panel is hidden, and any other state
        // (INVISIBLE or GONE) is made visible before the fade-in starts, so the fade-in can be
        // seen.
        if (rootView.getVisibility() == View.VISIBLE) hide() else {
            rootView.setVisibility(View.VISIBLE)
            animateButtons(false)
        }
    }

    fun hide() {
        animateButtons(true)
        // Handler() binds to the calling thread's looper, so hide must be called on a thread that
        // has one. The 200 ms delay is longer than the 100 ms animation, so the panel is removed
        // only after it has faded out.
        Handler().postDelayed(Runnable {
            rootView.setVisibility(View.GONE)
        }, 200)
    }

    /**
     * Each setter replaces any earlier listener on that button; the panel adds no click behaviour
     * of its own, not even for the toggle button.
     */
    fun setAddFilesClickListener(listener: View.OnClickListener) {
        addFilesButton.setOnClickListener(listener)
    }

    fun setAddFolderClickListener(listener: View.OnClickListener) {
        addFolderButton.setOnClickListener(listener)
    }

    fun setToggleClickListener(listener: View.OnClickListener) {
        toggleButton.setOnClickListener(listener)
    }

    fun setClearClickListener(listener: View.OnClickListener) {
        clearButton.setOnClickListener(listener)
    }

    /**
     * up = true plays the hide animation and false plays the show animation. Every item fades
     * between alpha 0 and 1 and slides between a 10 dp offset and 0. The add-files items move
     * along X, the add-folder items move diagonally along X and Y, and the clear button, toggle
     * button, run caption and clear caption move along Y.
     */
    private fun animateButtons(up: Boolean) {
        // Сброс сдвигов, чтобы стартовая позиция была чистой
        clearButton.translationY = 0f
        toggleButton.translationY = 0f
        addFolderButton.translationX = 0f
        addFolderButton.translationY = 0f
        addFilesButton.translationX = 0f
        runText.translationY = 0f
        clearText.translationY = 0f
        addFolderText.translationX = 0f
        addFolderText.translationY = 0f
        addFilesText.translationX = 0f
        // Despite the names, displacementX is the start offset and displacementY the end offset
        // for every translation below, whatever its axis. When showing, items go from 10 dp to 0;
        // when hiding, from 0 to 10 dp. At density 3.0 that is 30 px to 0 and back.
        val displacementX = if (up) 0f else 10f * density
        val displacementY = if (up) 10f * density else 0f
        val startAlpha = if (up) 1f else 0f
        val endAlpha = if (up) 0f else 1f
        // Because the translations were reset to 0 above, translation plus offset equals the
        // offset itself. Without the reset, an interrupted animation would leave a partial offset
        // that shifts every later run.
        val list = listOf<Animator>(
            ObjectAnimator.ofFloat(rootView, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(addFilesButton, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(addFilesText, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(addFilesButton, "translationX", addFilesButton.translationX + displacementX, addFilesButton.translationX + displacementY),
            ObjectAnimator.ofFloat(addFilesText, "translationX", addFilesText.translationX + displacementX, addFilesText.translationX + displacementY),
            ObjectAnimator.ofFloat(addFolderButton, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(addFolderText, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(addFolderButton, "translationX", addFolderButton.translationX + displacementX, addFolderButton.translationX + displacementY),
            ObjectAnimator.ofFloat(addFolderButton, "translationY", addFolderButton.translationY + displacementX, addFolderButton.translationY + displacementY),
            ObjectAnimator.ofFloat(addFolderText, "translationX", addFolderText.translationX + displacementX, addFolderText.translationX + displacementY),
            ObjectAnimator.ofFloat(addFolderText, "translationY", addFolderText.translationY + displacementX, addFolderText.translationY + displacementY),
            ObjectAnimator.ofFloat(clearButton, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(runText, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(clearButton, "translationY", clearButton.translationY + displacementX, clearButton.translationY + displacementY),
            ObjectAnimator.ofFloat(runText, "translationY", runText.translationY + displacementX, runText.translationY + displacementY),
            ObjectAnimator.ofFloat(clearText, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(clearText, "translationY", clearText.translationY + displacementX, clearText.translationY + displacementY),
            ObjectAnimator.ofFloat(toggleButton, "alpha", startAlpha, endAlpha),
            ObjectAnimator.ofFloat(toggleButton, "translationY", toggleButton.translationY + displacementX, toggleButton.translationY + displacementY)
        )
        val animationSet = AnimatorSet()
        animationSet.playTogether(list)
        // All animators run in parallel for 100 ms, which is half the delay that hide waits before
        // removing the panel.
        animationSet.setDuration(100)
        animationSet.start()
    }

    override fun getLocalizationModuleName(): String = "ConverterFabPanel"

    /**
     * Every default sits in the message group, matching the getMessageLabel calls in init.
     */
    override fun getDefaultLocalizedStrings(): Map<String, Map<String, String>> =
        mapOf(LocalizationManager.messageKey to mapOf(
            "clear_list" to "Clear list",
            "add_files" to "Add files...",
            "add_folder" to "Add folder...",
            "run_convert" to "Convert..."
        ))
}
