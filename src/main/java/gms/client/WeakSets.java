package gms.client;

import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Has no members. Only its static initializer runs on first load.
 */
public abstract class WeakSets {
    // The set created here is not kept.
    static {
        Collections.newSetFromMap(new WeakHashMap());
    }
}
