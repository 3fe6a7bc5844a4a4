/*
 * Answers a signed client's terrain query by sending back the chunk at the requested x and y;
 * unsigned messmessengers and coordinates outside the terrain grid get no reply at all.
 */
package com.pridanix.server.dispatcher;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;
import com.pridanix.api.world.TerrainQuery;
import com.pridanix.server.S;

public class TerrainQueryDispatcher implements Dispatcher<TerrainQuery>
{
	@Override public void dispatch(final Messenger messenger, final int event, final TerrainQuery message)
	{
		if(!S.isSigned(messenger, message.id, "TerrainQueryDispatcher")) return;
		
		// Rows are checked first because the x bound is read from the row that y selects.
		if(message.y < 0 || message.y >= S.world.terrain.length) return;
		if(message.x < 0 || message.x >= S.world.terrain[message.y].length) return;
		
		// 7: terrain chunk message
		messenger.send(7, S.world.terrain[message.y][message.x]);
	}
}
