/*
 * Forwards the server's paused flag to the HUD; when no HUD exists yet the flag is dropped and not
 * replayed.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.core.api.session.Pause;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class PauseDispatcher implements Dispatcher<Pause> {

	@Override
	public void dispatch(Messenger messenger, int channelId, Pause msg) {
		if (C.hud != null) {
			C.hud.setPaused(msg.paused);
		}

	}

}
