/*
 * Pairs a string id with an int position, both final, and exposes its private shared companion
 * through a static getter.
 */
package app.json.read;

import com.google.android.material.textfield.C_2;
import app.template.UnitSource;

public final class ScrollDataK implements UnitSource {

    private static final C_2 Companion = new C_2(20);

    public final String id;

    public final int position;

    public ScrollDataK(String id, int position) {
        this.id = id;
        this.position = position;
    }

    public static final C_2 getCompanion() {
        return Companion;
    }
}
