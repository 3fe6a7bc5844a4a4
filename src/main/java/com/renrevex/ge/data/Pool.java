package com.renrevex.ge.data;

/** A Pool holds items intended for reuse.
 * Free will put the specified object in the list of free objects. */
abstract public class Pool<T> implements DataSource<T> {
	/** All items in the pool */
	public T[] items = createArray(32);
	/** Used items */
	public int size = 0;

	private void expandCapacity () {
		// Grows by 32 slots, for example 32 to 64. Existing objects keep their slots.
		T[] newArray = createArray(items.length + 32);
		System.arraycopy(items, 0, newArray, 0, items.length);
		items = newArray;
	}

	@Override
	public T alloc () {
		if (size > items.length - 1) {
			expandCapacity();
		}
		// Slots from size upward hold freed objects, which are reused before new ones are created.
		T result = items[size];
		if (result == null) {
			result = create();
			items[size] = result;
		}
		size++;
		return result;
	}

	abstract protected T create ();

	abstract protected T[] createArray (int n);

	/** Dispose all the items in this {@link Pool} */
	public void dispose () {
		items = null;
	}

	/** Put an item at the specified index to the list of free items. */
	public void free (int index) {
		// Swaps the freed item with the last used one, so the order of used items changes. The
		// index must be below size.
		size--;
		T tmp = items[index];
		items[index] = items[size];
		items[size] = tmp;
	}

	/** Put an item to the list of free items. */
	@Override
	public void free (T item) {
		// Compares by identity. An item that is not in use is ignored.
		for (int i=0; i<size; i++) {
			if (items[i] == item) {
				free(i);
				return;
			}
		}
	}

	/** All items are added to the list of free objects */
	public void freeAll () {
		// Objects stay in the array for reuse by alloc.
		size = 0;
	}

	/** Poll the first object in this {@link Pool}, or null if no object has been added before.
	 * @return the first object, or null. */
	public T poll () {
		// Shifts the used items down one place and keeps their order. Unlike free, the polled
		// object is not kept for reuse.
		T result = items[0];
		size--;
		for (int i=0; i<size; i++) {
			items[i] = items[i+1];
		}
		items[size] = null;
		return result;
	}

	public void reverse () {
		// Only the used items are copied, so freed objects are dropped and will be created again.
		T[] newArray = createArray(items.length);
		int insertIndex = 0;
		for (int i=size-1; i>=0; i--) {
			newArray[insertIndex] = items[i];
			insertIndex++;
		}
		items = newArray;
	}
}
