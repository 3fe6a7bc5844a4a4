/*
 * Builds the server's table that maps message type numbers to dispatcher instances. Each
 * dispatcher is created once and reused for every message of its type. ChatMessage reaches
 * SudoDispatcher under type 100 and ChatBroadcaster under type 4.
 */
package com.pridanix.server.dispatcher;

import fabrica.ge.messenger.Dispatchers;

public class ServerDispatchers extends Dispatchers {

	public ServerDispatchers() {
		add(1, new JoinRequestDispatcher());
		add(4, new ChatBroadcaster());
		add(100, new SudoDispatcher());
		add(2, new LeaveBroadcaster());
		add(8, new EntityQueryDispatcher());

		add(9, new DnaStateBroadcaster());
		add(10, new CharStateBroadcaster());
		add(20, new MoveDispatcher());
		add(21, new ActDispatcher());
		add(29, new ModifyDispatcher());
		add(22, new RecipesDispatcher());
		add(23, new CraftDispatcher());
		add(24, new EquipDispatcher());
		add(25, new DropDispatcher());
		add(26, new DragDispatcher());
		add(27, new TransferDispatcher());
		add(28, new ExtractDispatcher());
	}
}
