/*
 * Pairs a data type with its dispatcher and holds incoming items in a thread-safe queue until
 * dispatch hands them, in arrival order, to that dispatcher.
 */
package fabrica.ge.messenger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DispatcherHolder<T> {
    public final Dispatcher<T> dispatcher;

    protected final int dataType;
    private final Queue<T> queue = new LinkedBlockingQueue<>();

    DispatcherHolder(int dataType, Dispatcher<T> dispatcher) {
        this.dataType = dataType;
        this.dispatcher = dispatcher;
    }

    protected void enqueue(T data) {
        queue.add(data);
    }

    protected void dispatch(Messenger sender) {
        T data;
        // Polls until the queue reports empty, so items enqueued while this loop runs are
        // delivered in the same pass.
        while ((data = queue.poll()) != null)
            dispatcher.dispatch(sender, dataType, data);
    }
}
