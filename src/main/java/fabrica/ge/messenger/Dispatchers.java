/*
 * Maps a message type number to its Dispatcher through a fixed table of 254 slots.
 */
package fabrica.ge.messenger;

import com.badlogic.gdx.utils.Array;

public class Dispatchers {
	private final Array<Dispatcher<?>> dispatcherList = new Array<Dispatcher<?>>();
	/**
	 * Indexed by dataType, which must be 0 to 253, the range Messenger.deserialize accepts; adding
	 * a type again replaces its slot.
	 */
	protected final Dispatcher<?>[] dispatchers = new Dispatcher<?>[ 254 ];


	public < T > void add( int dataType, Dispatcher<T> dispatcher ) {
		dispatchers[dataType] = dispatcher;
		dispatcherList.add( dispatchers[dataType] );
	}


	@SuppressWarnings( "unchecked" )
	public < T > Dispatcher<T> get( int dataType ) {
		return (Dispatcher<T>)dispatchers[dataType];
	}

}
