/*
 * Receives template parsing failures and warnings as exceptions; NO_OP_HANDLER is one shared
 * instance created when the interface is initialized.
 */
package app.template;

import com.yandex.mobile.ads.impl.B3;

public interface ParseErrorListener {
    public static final B3 NO_OP_HANDLER = new B3();

    void onFailure(Exception exception);

    void onWarning(Exception exception);
}
