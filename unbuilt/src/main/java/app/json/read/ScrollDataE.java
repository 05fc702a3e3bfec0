/*
 * Pairs a string id with a JSONArray of items, both set once, and exposes a private shared
 * companion through a static getter.
 */
package app.json.read;

import com.google.android.material.textfield.C_2;
import org.json.JSONArray;
import app.template.UnitSource;

public final class ScrollDataE implements UnitSource {

    private static final C_2 Companion = new C_2(16);

    public final String id;

    public final JSONArray items;

    public ScrollDataE(String id, JSONArray items) {
        this.id = id;
        this.items = items;
    }

    public static final C_2 getCompanion() {
        return Companion;
    }
}
