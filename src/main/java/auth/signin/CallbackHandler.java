/*
 * A Handler subclass that adds no behaviour of its own.
 */
package auth.signin;

import android.os.Handler;

public class CallbackHandler extends Handler {}
