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
	}

	@Override
	protected T[] createArray (int n) {
		// Reflection builds an array of the real element type rather than Object[].
		return (T[])Array.newInstance(clazz, n);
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
