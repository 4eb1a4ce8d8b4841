package app.credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base implementation for a typesafe binder interface stub. */
public class RemoteStub extends Binder implements IInterface {
  protected RemoteStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions and go to Binder first. Only user
    // codes must carry the interface token, and enforceInterface throws on a mismatch.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, parcel, reply, flags)) {
        return true;
      }
    } else {
      parcel.enforceInterface(getInterfaceDescriptor());
    }
    // System transactions that Binder did not handle also end up here.
    return handleTransaction(code, parcel, reply, flags);
  }

  /**
   * Handles a transaction sent by a remote.
   *
   * @return {@code true} if the transaction was handled
   */
  protected boolean handleTransaction(int code, Parcel parcel, Parcel reply, int flags) {
    throw null;
  }
}
