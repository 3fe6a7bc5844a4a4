/*
 * Connects a continuation that returns a task to a result setter. dispatch runs
 * ChainedTaskRunnable on the executor, which calls the continuation and registers this object on
 * the returned task. That task's success, failure or cancel is then copied into resultSource
 * through setResult, setException or setCanceled.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ChainedTaskListener<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, ListenerRegistration {
	private final Executor executor;
	private final Continuation continuation;
	private final TaskResultSetter resultSource;

	public ChainedTaskListener(Executor executor, Continuation continuation, TaskResultSetter resultSource) {
		this.executor = executor;
		this.continuation = continuation;
		this.resultSource = resultSource;
	}

	/**
	 * These static accessors let ChainedTaskRunnable read the private continuation and setter.
	 */
	static Continuation getContinuation(ChainedTaskListener listener) {
		return listener.continuation;
	}

	static TaskResultSetter getResultSource(ChainedTaskListener listener) {
		return listener.resultSource;
	}

	@Override
	public final void onSuccess(TContinuationResult result) {
		// The value received here is the inner task's result, not the result of the task that was
		// dispatched.
		this.resultSource.setResult(result);
	}

	@Override
	public final void dispatch(Task task) {
		ChainedTaskRunnable runnable = new ChainedTaskRunnable(this, task);
		this.executor.execute(runnable);
	}

	@Override
	public final void cancel() {
		// The registration cannot be withdrawn; any call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void onCanceled() {
		this.resultSource.setCanceled();
	}

	@Override
	public final void onFailure(Exception e) {
		this.resultSource.setException(e);
	}
}
