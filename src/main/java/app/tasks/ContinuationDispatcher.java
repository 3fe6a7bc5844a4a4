/*
 * Binds a plain continuation to a result setter. dispatch runs a ContinuationRunnable on the
 * executor, which turns the continuation's return value or thrown exception directly into the
 * setter's outcome.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ContinuationDispatcher implements ListenerRegistration {

	private final Executor executor;
	private final Continuation continuation;
	private final TaskResultSetter resultSource;

	public ContinuationDispatcher(Executor executor, Continuation continuation, TaskResultSetter resultSource) {
		this.executor = executor;
		this.continuation = continuation;
		this.resultSource = resultSource;
	}

	/**
	 * These static accessors give ContinuationRunnable access to the private fields.
	 */
	static Continuation getContinuation(ContinuationDispatcher dispatcher) {
		return dispatcher.continuation;
	}

	static TaskResultSetter getResultSource(ContinuationDispatcher dispatcher) {
		return dispatcher.resultSource;
	}

	@Override
	public final void dispatch(Task task) {
		ContinuationRunnable runnable = new ContinuationRunnable(this, task);
		this.executor.execute(runnable);
	}

	@Override
	public final void cancel() {
		// Any call throws, so once added the dispatcher stays registered.
		throw new UnsupportedOperationException();
	}
}
