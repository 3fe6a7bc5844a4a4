/*
 * Hands the task's result to its registration's success listener. The listener is read and called
 * while holding the registration's lock, and a null listener is skipped.
 */
package app.tasks;

final class SuccessListenerRunnable implements Runnable {

	final SuccessListenerRegistration owner;
	final Task task;

	SuccessListenerRunnable(SuccessListenerRegistration owner, Task task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		synchronized(SuccessListenerRegistration.getLock(owner)) {
			if (SuccessListenerRegistration.getListener(this.owner) != null) {
				SuccessListenerRegistration.getListener(this.owner).onSuccess(this.task.getResult());
			}
		}
	}

}
