/*
 * Registers one handler for each incoming message id with the Dispatchers base class, so a
 * received message goes to the handler added under its id. Each handler is typed to the message
 * class it takes, and most of them read or change the shared client state held in C. Every id here
 * must match the one the server sends, because changing a number sends that message to a different
 * handler.
 */
package com.pridanix.client.dispatcher;

import com.pridanix.client.dispatcher.action.CreditDispatcher;
import com.pridanix.client.dispatcher.action.ReactDispatcher;
import com.pridanix.client.dispatcher.auth.AccessDeniedDispatcher;
import com.pridanix.client.dispatcher.chat.ChatDispatcher;
import com.pridanix.client.dispatcher.dna.RecipesDispatcher;
import com.pridanix.client.dispatcher.session.JoinDispatcher;
import com.pridanix.client.dispatcher.session.LeaveDispatcher;
import com.pridanix.client.dispatcher.session.PauseDispatcher;
import com.pridanix.client.dispatcher.session.SudoDispatcher;
import com.pridanix.client.dispatcher.state.CharStateDispatcher;
import com.pridanix.client.dispatcher.state.DnaStateDispatcher;
import com.pridanix.client.dispatcher.state.LifeStateDispatcher;
import com.pridanix.client.dispatcher.state.MotionStateDispatcher;
import com.pridanix.client.dispatcher.state.PickStateDispatcher;
import com.pridanix.client.dispatcher.state.PositionStateDispatcher;
import com.pridanix.client.dispatcher.world.EntityQueryDispatcher;
import com.pridanix.client.dispatcher.world.WorldStateDispatcher;

import fabrica.ge.messenger.Dispatchers;

public class ClientDispatchers extends Dispatchers {

	public ClientDispatchers() {

		// message ids mapped to their dispatchers
		add(0, new AccessDeniedDispatcher());

		// ChatMessage arrives under both 4 and 100: id 4 is logged with the speaker's name, and id
		// 100 is logged as a server line.
		add(4, new ChatDispatcher());
		add(100, new SudoDispatcher());

		add(2, new LeaveDispatcher());
		add(101, new PauseDispatcher());
		add(3, new JoinDispatcher());

		add(8, new EntityQueryDispatcher());

		// Ids 9 to 14 each update one part of an entity's state, creating the entity if it has not
		// been seen.
		add(9, new DnaStateDispatcher());
		add(10, new CharStateDispatcher());
		add(11, new PositionStateDispatcher());
		add(12, new MotionStateDispatcher());
		add(13, new LifeStateDispatcher());
		add(14, new PickStateDispatcher());

		add(22, new RecipesDispatcher());

		add(16, new WorldStateDispatcher());
		add(21, new ReactDispatcher());
		// Id 31 carries credit grants and charges into C.credits.
		add(31, new CreditDispatcher());

	}

}
