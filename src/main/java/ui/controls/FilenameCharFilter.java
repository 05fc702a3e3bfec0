package ui.controls;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for file name patterns: drops the characters a file name may not hold. '/' stays,
 * as it parts the folders of a pattern.
 */
public final class FilenameCharFilter implements InputFilter {
    private static final String INVALID = "\\:*?\"<>|";

    public static boolean isInvalid(char c) {
        return c < ' ' || c == 0x7f || INVALID.indexOf(c) >= 0;
    }

    /** value with every character a file name may not hold put as replacement. */
    public static String replaceInvalid(String value, char replacement) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            result.append(isInvalid(c) ? replacement : c);
        }
        return result.toString();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isInvalid(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the source as typed.
        return kept;
    }
}
