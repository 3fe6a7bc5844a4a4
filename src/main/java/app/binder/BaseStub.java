/*
 * Server-side Binder base that registers itself under a descriptor and routes each incoming
 * transaction: codes above the user range go to Binder's own handling first, user codes have their
 * interface token checked, and handleRequest, which subclasses override, then decides the reply.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {
    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes above the user range are system transactions handled by Binder itself.
        if (code > 0xFFFFFF) {
            // A system code that Binder doesn't handle still falls through to handleRequest.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // The caller's token must equal the descriptor passed to attachInterface, or the call
            // stops here before handleRequest runs.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handleRequest(code, data, reply, flags);
    }

    protected boolean handleRequest(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Returning false reports the code as unhandled.
        return false;
    }
}
