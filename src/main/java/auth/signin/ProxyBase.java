/*
 * Base for Binder client proxies, holding the remote IBinder and interface descriptor. Subclasses
 * get a request parcel from newParcel with the descriptor token already written, add their
 * arguments, then pass it to transactAndRead or transactOneway. Both recycle the request parcel,
 * so it must not be used afterwards.
 */
package auth.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected ProxyBase(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected final void transactAndRead(Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // Code 12 is sent two-way; readException rethrows any exception the remote side wrote
            // into the reply.
            this.binder.transact(12, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    protected final void transactOneway(Parcel parcel) {
        try {
            try {
                // Flag 1 makes the call one-way, so no reply parcel is supplied.
                this.binder.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
