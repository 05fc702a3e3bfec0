/*
 * Holds one shared Logger named okio.Okio, returned by a(), which B_2 uses to log failures closing
 * a socket.
 */
package okio;

import java.util.logging.Logger;

abstract class s_2 {
    public static final int b = 0;
    private static final Logger a = Logger.getLogger("okio.Okio");

    public static final Logger a() {
        return a;
    }
}
