package fabrica.ge.data;

import java.lang.reflect.Array;

public class DataPool<T> extends Pool<T> {
	private Class<T> clazz;

	public DataPool(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	protected T create() {
		try {
			// clazz needs an accessible no-arg constructor, otherwise alloc fails with
			// IllegalStateException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T[] createArray(int size) {
		return (T[]) Array.newInstance(clazz, size);
	}
}
