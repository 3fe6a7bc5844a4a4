/*
 * Callback that receives a single value of type T.
 */
package game.ui;

public interface ValueCallback<T> {
    void accept(T value);
}
