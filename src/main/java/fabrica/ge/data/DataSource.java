/*
 * Hands out objects with alloc and takes them back with free.
 */
package fabrica.ge.data;

public interface DataSource<T> {
	public T alloc();
	public void free(T o);
}
