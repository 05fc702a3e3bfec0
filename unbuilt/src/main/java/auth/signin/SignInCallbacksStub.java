/*
 * Receiving side of a Binder callback interface: the constructor attaches this object under its
 * descriptor string, and onTransact unpacks incoming calls by transaction code. Codes 3, 4, 6, 7
 * and 9 read their parcelable arguments from the request, while code 8 decodes a response and
 * passes it to onSignInComplete. Handled codes write a no-exception reply; unknown codes return
 * false. Subclasses must implement SignInCallbackApi, since every dispatched call casts to it, and
 * code 8 also needs SignInResultCallback, or a ClassCastException follows.
 */
package auth.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import auth.client.SignInResultCallback;

import auth.api.SignInCallbackApi;

public abstract class SignInCallbacksStub extends Binder implements IInterface {
    protected SignInCallbacksStub() {
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above 16777215 are first offered to Binder's own handling; lower codes must carry
        // this interface's token, or enforceInterface throws SecurityException.
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        SignInCallbackApi api = (SignInCallbackApi) this;
        switch (i) {
            case 3:
                ConnectionResult connectionResult = (ConnectionResult) ParcelUtils.readParcelable(parcel, ConnectionResult.CREATOR);
                zaa authResult = (zaa) ParcelUtils.readParcelable(parcel, zaa.CREATOR);
                break;
            case 4:
                Status status = (Status) ParcelUtils.readParcelable(parcel, Status.CREATOR);
                break;
            case 6:
                Status status2 = (Status) ParcelUtils.readParcelable(parcel, Status.CREATOR);
                break;
            case 7:
                Status status3 = (Status) ParcelUtils.readParcelable(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelUtils.readParcelable(parcel, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                zak response = (zak) ParcelUtils.readParcelable(parcel, zak.CREATOR);
                ((SignInResultCallback) api).onSignInComplete(response);
                break;
            case 9:
                zag recordResult = (zag) ParcelUtils.readParcelable(parcel, zag.CREATOR);
                break;
            default:
                return false;
        }
        // Written after any handled code so the caller's readException finds no error.
        parcel2.writeNoException();
        return true;
    }
}
