/*
 * Links futures to callbacks: a registers an a_2 listener, which reports the outcome to the
 * callback once the future completes and the executor runs it; b reads the value of an already
 * finished future.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import base.Checks;
import base.ToStrings;
import failure.FailureAccess;
import failure.Failures;

public final class b_2 extends c_2 {

    private static final class a_2<V> implements Runnable {
        final Future<V> m;
        final FutureCallback<? super V> n;

        a_2(Future<V> future, FutureCallback<? super V> callback) {
            this.m = future;
            this.n = callback;
        }

        @Override
        public void run() {
            V done;
            Throwable failure;
            Future<V> future = this.m;
            // A future that implements FailureAccess can report its failure directly, which skips
            // the get call and its exception wrapping.
            if ((future instanceof FailureAccess) && (failure = Failures.tryGetFailure((FailureAccess) future)) != null) {
                this.n.onFailure(failure);
                return;
            }
            try {
                done = b_2.b(this.m);
            } catch (ExecutionException e) {
                this.n.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e2) {
                this.n.onFailure(e2);
                return;
            }
            this.n.onSuccess(done);
        }

        @Override
        public String toString() {
            return ToStrings.of(this).addValue(this.n).toString();
        }
    }

    public static <V> void a(final ListenableFuture<V> future, final FutureCallback<? super V> callback, Executor executor) {
        Checks.checkNotNull(callback);
        future.addListener(new a_2<>(future, callback), executor);
    }

    public static <V> V b(Future<V> future) throws ExecutionException {
        Checks.checkState(future.isDone(), "Future was expected to be done: %s", future);
        // Keeps waiting through thread interrupts instead of throwing InterruptedException, and
        // restores the interrupt flag afterwards.
        return Uninterruptibles.getUninterruptibly(future);
    }
}
