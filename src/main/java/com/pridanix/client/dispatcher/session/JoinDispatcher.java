/*
 * Passes the server's join response unchanged to C.session.onJoin, which does all the handling.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.core.api.session.JoinResponse;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class JoinDispatcher implements Dispatcher<JoinResponse> {

	@Override
	public void dispatch(Messenger messenger, int channelId, JoinResponse msg) {
		C.session.onJoin(msg);
	}

}
