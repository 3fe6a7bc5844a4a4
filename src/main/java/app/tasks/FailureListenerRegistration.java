/*
 * Holds one failure listener and its executor. dispatch schedules a FailureListenerRunnable only
 * for a task that neither succeeded nor was canceled, and only while cancel() has not cleared the
 * listener.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class FailureListenerRegistration implements ListenerRegistration {

	private final Object lock = new Object();
	private final Executor executor;
	private OnFailureListener listener;

	public FailureListenerRegistration(Executor executor, OnFailureListener listener) {
		this.executor = executor;
		this.listener = listener;
	}

	static OnFailureListener getListener(FailureListenerRegistration registration) {
		return registration.listener;
	}
	static Object getLock(FailureListenerRegistration registration) {
		return registration.lock;
	}

	@Override
	public final void dispatch(Task task) {
		if (task.isSuccessful()) {
			return;
		}
		// Because this check comes after isSuccessful, a canceled task never reaches the failure
		// listener.
		if (task.isCanceled()) {
			return;
		}
		synchronized(this.lock) {
			if (this.listener == null) {
				return;
			}
		}
		// The lock is released before scheduling. FailureListenerRunnable rechecks the listener
		// under the same lock.
		this.executor.execute(new FailureListenerRunnable(this, task));
	}

	@Override
	public final void cancel() {
		synchronized(this.lock) {
			this.listener = null;
		}
	}
}
