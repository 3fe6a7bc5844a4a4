/*
 * Array-backed object pool: items[0..size) are in use, and the slots from size onward keep freed
 * objects so that alloc can reuse them instead of calling create. The array grows by 32 slots when
 * full. Freeing swaps the object with the last live one, so the order of live items is not kept.
 */
package fabrica.ge.data;

public abstract class Pool<T> implements DataSource<T> {
	public T[] items;
	public int size;

	public Pool() {
		items = createArray(32);
		size = 0;
	}

	private void expandCapacity() {
		T[] arrays = createArray(items.length + 32);
		System.arraycopy(items, 0, arrays, 0, items.length);
		items = arrays;
	}

	public T alloc() {
		if (size > items.length - 1)
			expandCapacity();

		T result = items[size];
		if (result == null) {
			result = create();
			items[size] = result;
		}

		size++;
		beforeAlloc(result);
		return result;
	}

	protected void beforeAlloc(T result) {
	}

	protected abstract T create();

	protected abstract T[] createArray(int size);

	public void dispose() {
		items = null;
	}

	public void free(int index) {
		size--;
		T temp = items[index];
		items[index] = items[size];
		items[size] = temp;
	}

	@Override
	public void free(T o) {
		for (int i = 0; i < size; i++) {
			if (items[i] == o) {
				free(i);
				break;
			}
		}
	}

	public void freeAll() {
		size = 0;
	}

	public T poll() {
		T result = items[0];
		size--;
		for (int i = 0; i < size; i++) {
			items[i] = items[i + 1];
		}
		// The polled object takes the freed slot, so alloc does not hand out a live one again.
		items[size] = result;
		return result;
	}

	public void reverse() {
		T[] array = createArray(items.length);
		// Only live items are copied, so freed spares beyond size are dropped and later alloc
		// calls create new ones.
		for (int i = 0, n = size - 1; n >= 0; n--, i++) {
			array[i] = items[n];
		}
		items = array;
	}
}
