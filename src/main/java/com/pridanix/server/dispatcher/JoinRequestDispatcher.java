/*
 * Handles a join request. If the world is not running, it refuses with code 1; otherwise
 * S.userAuthorizer fills in the response. On code 2 it creates the player entity, registers the
 * session, replies as type 3 and sends the new player's states to every active session.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class JoinRequestDispatcher implements Dispatcher<JoinRequest> {

	@Override
	public void dispatch(Messenger messenger, int type, JoinRequest message) {
		// userId and charId stay -1 unless the authorizer and player creation fill them in.
		JoinResponse joinResponse = new JoinResponse();
		joinResponse.userId = -1;
		joinResponse.charId = -1;

		if (S.world == null || S.world.entities == null) {
			Ge.log.e("Can't allow user (" + message.token + "), world is not started yet");
			joinResponse.code = 1;
			joinResponse.message = "error.WorldNotStarted";
			messenger.send(3, joinResponse);
			return;
		}

		S.userAuthorizer.authorize(message, joinResponse);

		// Any code other than 2 is sent back as it is, with no entity or session created.
		if (joinResponse.code == 2) {
			joinResponse.map = S.world.name;

			Ge.log.v("Authorized " + message.token + " to join game");

			Entity player = S.world.initPlayer(message.token);
			joinResponse.charId = player.id;
			S.sessions.join(joinResponse.userId, message.token, messenger, player);
			messenger.send(3, joinResponse);

			for (Session session : S.sessions.active) {
				player.sendAllStates(session.messenger);
			}

		} else {
			Ge.log.v("Denied " + message.token + " to join the game");
			messenger.send(3, joinResponse);
		}
	}
}
