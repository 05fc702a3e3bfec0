/*
 * Binder-backed proxy for ObjectWrapper that passes the given IBinder and a fixed interface
 * descriptor to its superclass.
 */
package app.rpc;

import android.os.IBinder;

public final class ObjectWrapperProxy extends v.a_2 implements ObjectWrapper {
    ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
