/*
 * Applies a server credit message to the local CreditManager: negative amounts go to consume, zero
 * or positive ones to earn.
 */
package com.pridanix.client.dispatcher.action;

import com.pridanix.client.C;
import com.pridanix.core.api.player.Credit;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class CreditDispatcher implements Dispatcher<Credit> {

	@Override
	public void dispatch(Messenger messenger, int channelId, Credit msg) {

		if (msg.amount < 0) {
			C.credits.consume(msg.amount);
		} else {
			C.credits.earn(msg.amount);
		}

	}

}
