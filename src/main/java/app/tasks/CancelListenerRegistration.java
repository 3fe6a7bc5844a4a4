/*
 * Holds one cancel listener and the executor that runs it. dispatch schedules a
 * CancelListenerRunnable only when the task is canceled and cancel() has not yet set the listener
 * to null under the lock.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class CancelListenerRegistration implements ListenerRegistration {

	private final Object lock = new Object();
	private final Executor executor;
	private OnCanceledListener listener;

	public CancelListenerRegistration(Executor executor, OnCanceledListener listener) {
		this.executor = executor;
		this.listener = listener;
	}

	static OnCanceledListener getListener(CancelListenerRegistration registration) {
		return registration.listener;
	}
	static Object getLock(CancelListenerRegistration registration) {
		return registration.lock;
	}

	@Override
	public final void dispatch(Task task) {
		if (task.isCanceled()) {
			synchronized(this.lock) {
				if (this.listener == null) {
					return;
				}
			}
			// The lock is released before scheduling, so cancel() can still clear the listener
			// after this check.
			this.executor.execute(new CancelListenerRunnable(this));
		}
	}

	@Override
	public final void cancel() {
		synchronized(this.lock) {
			this.listener = null;
		}
	}
}
