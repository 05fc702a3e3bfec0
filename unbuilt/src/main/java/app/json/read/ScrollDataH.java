/*
 * Pairs a string id with an enabled flag, both final, and exposes its private shared companion
 * through a static getter.
 */
package app.json.read;

import com.google.android.material.textfield.C_2;
import app.template.UnitSource;

public final class ScrollDataH implements UnitSource {

    private static final C_2 Companion = new C_2(18);

    public final String id;

    public final boolean enabled;

    public ScrollDataH(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public static final C_2 getCompanion() {
        return Companion;
    }
}
