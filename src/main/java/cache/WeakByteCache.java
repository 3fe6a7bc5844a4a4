/*
 * Loads a byte array on demand and holds it only through a weak reference. The garbage collector
 * may drop it, and the next getBytes then reloads it through loadBytes.
 */
package cache;

import java.lang.ref.WeakReference;

abstract class WeakByteCache extends ByteHolder {
    /**
     * Shared reference whose referent is null, so the first getBytes always triggers a load.
     */
    private static final WeakReference EMPTY_REF = new WeakReference((Object)null);
    private WeakReference cachedBytes;

    WeakByteCache(byte[] textBytes) {
        super(textBytes);
        this.cachedBytes = EMPTY_REF;
    }

    @Override
    final byte[] getBytes() {
        synchronized(this) {
            byte[] bytes = (byte[])this.cachedBytes.get();
            if (bytes == null) {
                bytes = this.loadBytes();
                this.cachedBytes = new WeakReference(bytes);
            }

            return bytes;
        }
    }

    protected abstract byte[] loadBytes();
}
