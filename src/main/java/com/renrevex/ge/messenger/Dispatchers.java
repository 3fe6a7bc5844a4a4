/*
 * Maps message type numbers 0 to 253 to dispatchers held in a fixed array.
 */
package com.renrevex.ge.messenger;

/**
 * Store {@link Dispatcher}s
 */
public class Dispatchers {
	
	/**
	 * Indexed by data type
	 */
	protected final Dispatcher<?>[] dispatchers;
	{
		dispatchers = new Dispatcher[254];
	}

	public <T> void add(int dataType, Dispatcher<T> dispatcher) {
		// Unlike get, there is no range check here, so an out-of-range type throws
		// ArrayIndexOutOfBoundsException; registering a type again replaces the earlier
		// dispatcher.
		dispatchers[dataType] = dispatcher;
	}

	@SuppressWarnings("unchecked")
	public <T> Dispatcher<T> get(int dataType) {
		if (dataType < 0 || dataType >= dispatchers.length) {
			return null;
		}
		return (Dispatcher<T>) dispatchers[dataType];
	}
}
