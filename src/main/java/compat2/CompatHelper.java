/*
 * Static wrappers over platform calls: a LocaleList equality check decided by other.equals, and a
 * system PointerIcon of type 1002 for the given context.
 */
package compat2;

import android.content.Context;
import android.os.LocaleList;
import android.view.PointerIcon;

public abstract class CompatHelper {

    public static boolean isSameLocaleList(Object localeList, LocaleList other) {
        return other.equals(localeList);
    }

    public static PointerIcon createPointerIcon(Context context) {
        return PointerIcon.getSystemIcon(context, 1002);
    }

}
