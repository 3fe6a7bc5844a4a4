/*
 * Binder interface whose nested stub turns an IBinder into an ObjectWrapper: a null binder gives
 * null, a local object found by queryLocalInterface in the same process is returned as is, and
 * otherwise the binder is wrapped in a proxy.
 */
package wrapper;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BaseStub;

public interface ObjectWrapper extends IInterface {
    public static abstract class ObjectWrapperStub extends BaseStub implements ObjectWrapper {
        public ObjectWrapperStub() {
            // This descriptor must match the one in asInterface and in the proxy, or the local
            // lookup never finds the stub.
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper)queryLocalInterface;
            }
            return new ObjectWrapperProxy(binder);
        }
    }
}
