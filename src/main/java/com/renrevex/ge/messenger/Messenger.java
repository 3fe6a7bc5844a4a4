/*
 * Base for message endpoints: subclasses carry outgoing objects through send, and incoming ones go
 * to dispatch. dispatch finds the handler for the data type in the Dispatchers table and passes it
 * this messenger, so the handler can reply on it. render is the hook that subclasses use to pump
 * their I/O.
 */
package com.renrevex.ge.messenger;

import com.renrevex.ge.data.Serializers;

/**
 * Abstract messenger
 */
public abstract class Messenger {
	
	/**
	 * Starts true; ServerSocketMessenger sets it false once its connection is torn down.
	 */
	public boolean active;
	protected Dispatchers dispatchers;
	protected Serializers serializers;
	private Object userData;

	{
		active = true;
	}

	public abstract void close();
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void dispatch(int dataType, Object data) {
		// With no table set, messages are dropped silently; with a table but no entry for the
		// type, an IllegalStateException is thrown.
		if (dispatchers != null) {
			final Dispatcher dispatcher = dispatchers.get(dataType);
			if (dispatcher == null) {
				throw new IllegalStateException("No dispatcher registered for data type " + dataType + " (" + data.getClass().getName() + ")");
			}
			dispatcher.dispatch(this, dataType, data);
		}
	}
	
	/**
	 * @return The user data for this messenger
	 */
	public Object getUserData() {
		return userData;
	}
	
	/**
	 * Main loop
	 */
	public abstract void render();

	/**
	 * Send a message
	 */
	public abstract void send(int dataType, Object data);

	public void setDispatchers(Dispatchers dispatchers) {
		this.dispatchers = dispatchers;
	}
	public void setSerializers(Serializers serializers) {
		this.serializers = serializers;
	}
	public void setUserData(Object userData) {
		this.userData = userData;
	}
}
