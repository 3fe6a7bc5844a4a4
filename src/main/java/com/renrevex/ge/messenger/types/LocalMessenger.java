/*
 * Links a client and a server in one JVM without serialization. send hands the object directly to
 * the server-side dispatcher for its type, together with an inner response messenger. The response
 * messenger's send calls this messenger's own dispatch, so replies reach whatever dispatchers are
 * set here.
 */
package com.renrevex.ge.messenger.types;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.Messenger;

/**
 * Local, in same JVM, uses two dispatchers
 */
public class LocalMessenger extends Messenger {
	private Dispatchers serverDispatchers;
	private Messenger response;
	
	public LocalMessenger(Dispatchers serverDispatchers) {
		this.serverDispatchers = serverDispatchers;
		this.response = new Messenger() {
			@Override public void close() {}
			@Override public void render() {}
			@Override public void send(int dataType, Object data) {
				LocalMessenger.this.dispatch(dataType, data);
			}
		};
	}

	@Override public void close() {}
	@Override public void render() {}

	@Override public void send(int dataType, Object data) {
		final Dispatcher<Object> d = serverDispatchers.get(dataType);
		// An unregistered or out-of-range type makes d null, which gives a NullPointerException
		// here.
		d.dispatch(response, dataType, data);
	}
}
