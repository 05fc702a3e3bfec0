/*
 * Pairs a string id with a JSONObject config kept as passed, not copied, and exposes its private
 * shared companion through a static getter.
 */
package app.json.read;

import com.google.android.material.textfield.C_2;
import org.json.JSONObject;
import app.template.UnitSource;

public final class ScrollDataN implements UnitSource {

    private static final C_2 Companion = new C_2(22);

    public final String id;

    public final JSONObject config;

    public ScrollDataN(String id, JSONObject config) {
        this.id = id;
        this.config = config;
    }

    public static final C_2 getCompanion() {
        return Companion;
    }
}
