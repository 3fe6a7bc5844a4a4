/*
 * Holds one completion listener and its executor. dispatch schedules a CompleteListenerRunnable
 * for a finished task whatever its outcome, unless cancel() has already cleared the listener under
 * the lock.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class CompleteListenerRegistration implements ListenerRegistration {

	private final Object lock = new Object();
	private final Executor executor;
	private CompleteListener listener;

	public CompleteListenerRegistration(Executor executor, CompleteListener listener) {
		this.executor = executor;
		this.listener = listener;
	}

	static CompleteListener getListener(CompleteListenerRegistration registration) {
		return registration.listener;
	}
	static Object getLock(CompleteListenerRegistration registration) {
		return registration.lock;
	}

	@Override
	public final void dispatch(Task task) {
		synchronized(this.lock) {
			if (this.listener == null) {
				return;
			}
		}
		// CompleteListenerRunnable checks the listener again under the same lock. A cancel()
		// between this check and the run still stops the callback.
		this.executor.execute(new CompleteListenerRunnable(this, task));
	}

	@Override
	public final void cancel() {
		synchronized(this.lock) {
			this.listener = null;
		}
	}
}
