/*
 * Hands a finished task to its registration's completion listener. The read and the call both
 * happen under the registration's lock, so a concurrent cancel() waits until onComplete returns.
 */
package app.tasks;

final class CompleteListenerRunnable implements Runnable {

	final CompleteListenerRegistration owner;
	final Task task;

    CompleteListenerRunnable(CompleteListenerRegistration owner, Task task) {
        this.owner = owner;
		this.task = task;
    }

	@Override
	public final void run() {
		synchronized (CompleteListenerRegistration.getLock(owner)) {
			if (CompleteListenerRegistration.getListener(owner) != null) {
				CompleteListenerRegistration.getListener(owner).onComplete(this.task);
			}
		}
	}
}
