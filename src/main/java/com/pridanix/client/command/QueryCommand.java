/*
 * Sends one EntityQuery from the local player with entityId and offset both set to zero, and takes
 * no arguments.
 */
package com.pridanix.client.command;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.client.C;

public class QueryCommand extends Command {

	@Override
	protected void execute(String[] request) throws CommandException {
		EntityQuery entityQuery = new EntityQuery();
		entityQuery.id = C.playerId;
		entityQuery.entityId = 0;
		entityQuery.offset = 0;
		C.messenger.send(8, entityQuery);
	}

}
