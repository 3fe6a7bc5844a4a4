/*
 * Value holder that starts unresolved and is resolved once through provide2 with a b_2 provider.
 * Until then emptyProvider holds the static sentinel, whose get returns null, and handlers passed
 * to a are chained in ignoringConsumer. provide2 swaps in the real provider and runs that chain
 * once. After that, a passes the provider to each new handler at once, and get delegates to it.
 */
package app.lazy;

import s5.a_2;
import s5.b_2;

class DeferredProvider<T> implements b_2<T>, a_2<T> {

    /**
     * Sentinels compared by identity: provider marks the unresolved state, and consumer is the
     * do-nothing start of the handler chain.
     */
    private static final a_2.a_3<Object> consumer = p -> ignore(p);
    private static final b_2<Object> provider = DeferredProvider::emptyValue;
    private a_2.a_3<T> ignoringConsumer;
    /**
     * Volatile so the unlocked reads in a and get see the provider set by provide2.
     */
    private volatile b_2<T> emptyProvider;

    private DeferredProvider(a_2.a_3<T> consumer, b_2<T> provider) {
        this.ignoringConsumer = consumer;
        this.emptyProvider = provider;
    }

    // Creates a provider that is not resolved yet and can be provided later.
    static <T> DeferredProvider<T> createEmpty() {
        return new DeferredProvider<>(consumer, provider);
    }

    private static void ignore(b_2 unused) {
    }

    private static Object emptyValue() {
        return null;
    }

    private static void forward(a_2.a_3 first, a_2.a_3 second, b_2 value) {
        first.a(value);
        second.a(value);
    }

    /**
     * Creates a new <T> that is resolved with a given provider.
     */
    static <T> DeferredProvider<T> createResolved(b_2<T> provider) {
        // Starts resolved: a hands this provider to handlers at once and provide2 throws, so the
        // null consumer is never called.
        return new DeferredProvider<>(null, provider);
    }

    @Override
    public void a(a_2.a_3<T> handler) {
        // Fast path without locking. The second check under the monitor catches a provide2 that
        // finished in between, and in that case the handler runs after the lock is released.
        b_2 prevProvider = emptyProvider;
        if (prevProvider != provider) {
            handler.a(prevProvider);
        } else {
            boolean alreadyAdded = false;
            synchronized (this) {
                prevProvider = emptyProvider;
                if (prevProvider != provider) {
                    alreadyAdded = true;
                } else {

                    // Chains the new handler after the previously registered ones.
                    final a_2.a_3<T> prevConsumer = ignoringConsumer;
                    // Each new lambda calls the older chain first, so handlers run in the order
                    // they were added.
                    ignoringConsumer = p -> forward(prevConsumer, handler, p);
                }
            }
            if (alreadyAdded) {
                handler.a(prevProvider);
            }
        }
    }

    @Override
    public T get() {
        return emptyProvider.get();
    }

    // Sets the real provider once and passes it to the waiting handlers.
    void provide2(b_2<T> provider) {

        if (emptyProvider != DeferredProvider.provider)
            throw new IllegalStateException("provide() can be called only once.");
        a_2.a_3<T> prevConsumer;
        synchronized (this) {
            // The chain is taken and set to null under the monitor but run after it, so handlers
            // execute without the lock held and each receives the new provider.
            prevConsumer = ignoringConsumer;
            ignoringConsumer = null;
            emptyProvider = provider;
        }
        prevConsumer.a(provider);
    }
}
