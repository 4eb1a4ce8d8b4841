/*
 * Client side of a binder interface. A subclass takes a parcel from obtainParcel, which already
 * carries the descriptor token, and writes its arguments. It then passes the parcel to
 * sendTransaction, which sends it, rethrows any exception the remote wrote into the reply, and
 * recycles both parcels.
 */
package app.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base implementation for a typesafe binder interface proxy. */
public class InterfaceProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected InterfaceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  protected final Parcel obtainParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  /**
   * The caller's parcel is recycled here, so it must not be reused after this call.
   */
  protected final void sendTransaction(int code, Parcel parcel) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, parcel, reply, 0);
      reply.readException();
    } finally {
      parcel.recycle();
      reply.recycle();
    }
  }
}
