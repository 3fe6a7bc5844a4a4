/*
 * Single-method callback that receives one object per visit call.
 */
package fabrica.ge.data;

public interface Visitor<T> {
	public void visit(T o);
}
