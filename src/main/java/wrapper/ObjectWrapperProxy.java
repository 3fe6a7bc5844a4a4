/*
 * Client-side ObjectWrapper over a remote binder, registered under the same descriptor the stub
 * uses.
 */
package wrapper;

import android.os.IBinder;

import app.binder.BaseProxy;

public final class ObjectWrapperProxy extends BaseProxy implements ObjectWrapper {
    ObjectWrapperProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
