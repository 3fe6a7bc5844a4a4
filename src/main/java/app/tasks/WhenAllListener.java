/*
 * Counts the outcomes of a fixed number of tasks and resolves one combined result once all have
 * reported. Any failure gives an exception; otherwise any cancel marks it canceled; otherwise the
 * result is null. Each callback updates the counters under a single lock, so concurrent reports
 * are each counted once.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;

final class WhenAllListener<T> implements TaskCallbacks<T> {

	private final int taskCount;
	private final TaskResultSetter resultSource;
	private int successCount;
	private int failureCount;
	private int canceledCount;
	private Exception exception;
	private boolean canceled;
	private final Object lock = new Object();

	public WhenAllListener(int taskCount, TaskResultSetter resultSource) {
		this.taskCount = taskCount;
		this.resultSource = resultSource;
	}

	// Resolves the combined task once every underlying task has finished.
	private final void checkCompletion() {
		// The sum only grows, so it equals taskCount at most once. With taskCount 0 no callback
		// arrives, and nothing resolves here.
		if (successCount + failureCount + canceledCount == taskCount) {
			if (exception != null) {
				// Only the most recent failure's exception becomes the cause. For example, 2
				// failures among 5 tasks give "2 out of 5 underlying tasks failed".
				resultSource.setException(new ExecutionException(failureCount + " out of " + taskCount + " underlying tasks failed", exception));
			} else if (canceled) {
				resultSource.setCanceled();
			} else {
				resultSource.setResult(null);
			}
		}
	}

	@Override
	public final void onSuccess(T result) {
		synchronized (lock) {
			++successCount;
			checkCompletion();
		}
	}

	@Override
	public final void onCanceled() {
		synchronized (lock) {
			++canceledCount;
			canceled = true;
			checkCompletion();
		}
	}

	@Override
	public final void onFailure(Exception e) {
		synchronized (lock) {
			++failureCount;
			exception = e;
			checkCompletion();
		}
	}
}
