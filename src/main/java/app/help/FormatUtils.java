package app.help;

import android.widget.TextView;

import app.audio.LocalizationManager;
import app.audio.WorkspaceManager;

import java.util.Map;

/**
 * Small text helpers shared by the panels and screens: a slider value stored in a parameter map
 * and shown with its unit, a value text followed by a localized unit, and the Back step of a
 * screen (back to the previous one on the stack).
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Stores the value as decimal text in params under key and returns that text.
     */
    public static String formatFor(int value, Map params, String key) {
        String text = Integer.toString(value);
        params.put(key, text);
        return text;
    }

    /**
     * Shows the value text followed by the suffix, e.g. "40%".
     */
    public static void setFormattedText(int value, String text, String suffix, TextView label) {
        label.setText(text + suffix);
    }

    /**
     * Shows the text built so far followed by the localized unit of unitKey.
     */
    public static void setLocalizedText(LocalizationManager localizer, String unitKey, StringBuilder text, TextView label) {
        label.setText(text.append(localizer.getString(unitKey)).toString());
    }

    public static void appendLocalizedText(LocalizationManager localizer, String unitKey, StringBuilder text, TextView label) {
        setLocalizedText(localizer, unitKey, text, label);
    }

    public static void appendLocalized(LocalizationManager localizer, String unitKey, StringBuilder text, TextView label) {
        setLocalizedText(localizer, unitKey, text, label);
    }

    public static void setTextWithUnit(LocalizationManager localizer, String unitKey, StringBuilder text, TextView label) {
        setLocalizedText(localizer, unitKey, text, label);
    }

    public static void setTextWithLabel(LocalizationManager localizer, String unitKey, StringBuilder text, TextView label) {
        setLocalizedText(localizer, unitKey, text, label);
    }

    public static void appendLabelAndShow(WorkspaceManager host, String unitKey, StringBuilder text, TextView label) {
        setLocalizedText(host.getLocalizer(), unitKey, text, label);
    }

    /**
     * Back on a screen: shows the previous screen of the stack.
     */
    public static void apply() {
        WorkspaceManager.getInstance().refreshCurrentWorkspace();
    }

    public static void update() {
        apply();
    }

    public static void refresh() {
        apply();
    }

    public static void invalidate() {
        apply();
    }

    /**
     * The Back step of the preset screen and its menu (its refresh calls it as every screen calls
     * refresh above).
     */
    public static void showAboutDialog() {
        apply();
    }

    /**
     * Called before each notification builder is made. The builders take the host context, which
     * MainActivity sets before any task starts, so nothing is left to prepare here.
     */
    public static void ensureInitialized() {
    }
}
