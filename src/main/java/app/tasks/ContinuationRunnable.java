/*
 * Runs a continuation against a finished task and stores its return value, or the exception it
 * threw, in the dispatcher's result setter. A canceled task skips the continuation entirely and
 * marks the result canceled.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

final class ContinuationRunnable implements Runnable {

	final ContinuationDispatcher owner;
	final Task task;

	ContinuationRunnable(ContinuationDispatcher owner, Task task) {
		this.owner = owner;
		this.task = task;
    }

	@Override
	public final void run() {
		if (task.isCanceled()) {
			ContinuationDispatcher.getResultSource(owner).setCanceled();
		} else {
			Object result;
			try {
				result = ContinuationDispatcher.getContinuation(owner).then(task);
			} catch (RuntimeExecutionException e) {
				// The cause is unwrapped only when it is an Exception. Otherwise the wrapper
				// itself is stored.
				if (e.getCause() instanceof Exception) {
					ContinuationDispatcher.getResultSource(owner).setException((Exception) e.getCause());
				} else {
					ContinuationDispatcher.getResultSource(owner).setException(e);
				}
				// Returning here keeps setResult from also running after a failure.
				return;
			} catch (Exception e) {
				ContinuationDispatcher.getResultSource(owner).setException(e);
				return;
			}
			ContinuationDispatcher.getResultSource(owner).setResult(result);
		}
	}
}
