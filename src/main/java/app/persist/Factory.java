/*
 * Single-method type through which ObjectPool and Serializer hand out new instances of T.
 */
package app.persist;

public interface Factory<T> {
	T create();
}
