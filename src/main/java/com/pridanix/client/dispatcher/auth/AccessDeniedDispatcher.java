/*
 * Logs an access-denied notice with its code through Ge.log.s and changes no client state.
 */
package com.pridanix.client.dispatcher.auth;

import com.pridanix.core.api.security.AccessDenied;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class AccessDeniedDispatcher implements Dispatcher<AccessDenied> {

	@Override
	public void dispatch(Messenger messenger, int channelId, AccessDenied msg) {
		Ge.log.s("Access denied, you are not logged in correctly. Code: " + msg.code);

	}

}
