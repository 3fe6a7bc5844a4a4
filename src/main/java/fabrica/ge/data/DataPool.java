package fabrica.ge.data;

import java.lang.reflect.Array;

public class DataPool<T> extends Pool<T> {
	private Class<T> clazz;

	public DataPool(Class<T> clazz) {
		this.clazz = clazz;
		items = createArray(items.length);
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
		// Pool's constructor asks before clazz is set, and gets an Object[] that is replaced at once.
		return (T[]) (clazz == null ? new Object[size] : Array.newInstance(clazz, size));
	}
}
