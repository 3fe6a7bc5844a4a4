package com.renrevex.ge.data;

import java.lang.reflect.Array;

/** Will pool the same type of data */
public class DataPool<T> extends Pool<T> {
	private Class<T> clazz;

	/**
	 * The class needs an accessible no-argument constructor, and create wraps any failure in
	 * IllegalStateException.
	 */
	public DataPool (Class<T> clazz) {
		this.clazz = clazz;
		items = createArray(items.length);
	}

	@Override
	protected T[] createArray (int n) {
		// Reflection builds an array of the real element type rather than Object[]. Pool's
		// constructor asks before clazz is set, and gets an Object[] that is replaced at once.
		return (T[])(clazz == null ? new Object[n] : Array.newInstance(clazz, n));
	}

	@Override
	protected T create () {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException (e);
		}
	}
}
