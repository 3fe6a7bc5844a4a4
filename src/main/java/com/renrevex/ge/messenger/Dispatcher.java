package com.renrevex.ge.messenger;

/**
 * Handles one data type. It must not keep data after returning, because the instance is recycled.
 */
public interface Dispatcher<T> {

	/**
	 * Dispatched whenever a message is received.
	 * 
	 * @param data The <b>data</b> instance will be recycled.
	 */
	public abstract void dispatch(Messenger messenger, int dataType, T data);

}
