/*
 * Growable list of entities: add appends and grows by 500 slots when full (from 500 to 1000 on the
 * 501st add), and clear only resets count.
 */
package com.pridanix.core.api.entity;

public abstract class AbstractEntityArray<T extends AbstractEntity> {

    public int count;
    /**
     * Runs during construction, before subclass fields are initialised.
     */
    public T[] items = createArray(500);

    public void add(T item) {
        if (count >= items.length) {
            T[] buffer = createArray(items.length + 500);

            System.arraycopy(items, 0, buffer, 0, items.length);

            items = buffer;
        }

        items[count] = item;
        count++;
    }

    public void clear() {
        count = 0;
    }

    protected abstract T[] createArray(int size);
}
