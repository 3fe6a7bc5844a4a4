/*
 * Growable array of entities. add extends the array by 500 slots when it is full, and clear only
 * resets size, so old references stay in the array.
 */
package game.entity;

public abstract class EntityBuffer<T extends Entity> {
    public T[] items = newArray(500);
    public int size;

    protected abstract T[] newArray(int i);

    public void add(T t) {
        if (this.size >= this.items.length) {
            T[] newArray = newArray(this.items.length + 500);
            System.arraycopy(this.items, 0, newArray, 0, this.items.length);
            this.items = newArray;
        }
        this.items[this.size] = t;
        this.size++;
    }

    public void clear() {
        this.size = 0;
    }
}
