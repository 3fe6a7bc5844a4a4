/*
 * Keeps objects for reuse: create hands out the next slot, building an item only when that slot is
 * empty, and reset frees every slot while keeping the items.
 */
package app.persist;

public abstract class ObjectPool<T> implements Factory<T> {

	public T[] items = newArray(32);
	public int count = 0;

	private void grow() {
		T[] newArr = newArray(items.length + 32);
		System.arraycopy(items, 0, newArr, 0, items.length);
		this.items = newArr;
	}

	protected abstract T[] newArray(int size);

	protected abstract T createItem();

	protected void onAcquire(T t) {}

	@Override
	public T create() {
		if (count > items.length - 1) {
			grow();
		}
		T t = items[count];
		if (t == null) {
			t = createItem();
			items[count] = t;
		}
		count++;
		onAcquire(t);
		return t;
	}

	/**
	 * Swaps slot y with the last live slot, so the live items stay packed below count.
	 */
	public T release(int y) {
		count--;
		T t = items[y];
		items[y] = items[count];
		items[count] = t;
		return t;
	}

	public void reset() {
		count = 0;
	}

}
