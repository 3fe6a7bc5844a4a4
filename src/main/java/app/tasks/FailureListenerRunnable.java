/*
 * Passes the task's exception, through p_2.l, to the registration's failure listener. The call
 * runs under the registration's lock, so a listener cleared by cancel() beforehand is skipped.
 */
package app.tasks;

import l3.p_2;

final class FailureListenerRunnable implements Runnable {

	final FailureListenerRegistration owner;
	final Task task;

	FailureListenerRunnable(FailureListenerRegistration owner, Task task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		synchronized (FailureListenerRegistration.getLock(this.owner)) {
			if (FailureListenerRegistration.getListener(this.owner) != null) {
				FailureListenerRegistration.getListener(this.owner).onFailure(p_2.l(this.task.getException()));
			}
		}
	}
}
