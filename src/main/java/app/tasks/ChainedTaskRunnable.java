/*
 * Runs one link of a chained continuation. It calls then on the finished task and expects a Task
 * back. It then subscribes the owning ChainedTaskListener to that task on
 * TaskExecutors.listenerExecutor, so the outer result mirrors the inner task. An exception thrown
 * by the continuation goes straight to the owner's result setter.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

final class ChainedTaskRunnable implements Runnable {

	final ChainedTaskListener owner;
	final Task task;

    ChainedTaskRunnable(ChainedTaskListener owner, Task task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		Task continuationResult;
		try {
			// If the continuation returns something other than a Task, the cast throws
			// ClassCastException. The generic catch below stores that as the exception.
			continuationResult = (Task)ChainedTaskListener.getContinuation(owner).then(task);
		} catch (RuntimeExecutionException e) {
			// A wrapped Exception is unwrapped so the setter receives the real cause. An Error
			// cause, or no cause, keeps the wrapper.
			if (e.getCause() instanceof Exception) {
				ChainedTaskListener.getResultSource(owner).setException((Exception)e.getCause());
			} else {
				ChainedTaskListener.getResultSource(owner).setException(e);
			}
			return;
		} catch (Exception e) {
			ChainedTaskListener.getResultSource(owner).setException(e);
			return;
		}

		// A null task is reported as a NullPointerException failure through the owner.
		if(continuationResult == null) {
			this.owner.onFailure(new NullPointerException("Continuation returned null"));
		} else {
			// Forward the outcome of the continuation's task to this listener.
			ChainedTaskListener listener = this.owner;
			Executor executor = TaskExecutors.listenerExecutor;
			continuationResult.addOnSuccessListener(executor, listener);
			continuationResult.addOnFailureListener(executor, this.owner);
			continuationResult.addOnCanceledListener(executor, this.owner);
		}
	}
}
