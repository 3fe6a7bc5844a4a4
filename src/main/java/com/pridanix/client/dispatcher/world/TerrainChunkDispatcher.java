/*
 * Message dispatcher that stores each received terrain chunk in C.vision.terrain, indexed by row y
 * then column x, and clears the waiting-for-terrain flag.
 */
package com.pridanix.client.dispatcher.world;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.client.C;

public class TerrainChunkDispatcher implements Dispatcher<TerrainChunk> {

	@Override
	public void dispatch(Messenger messenger, int channel, TerrainChunk chunk) {
		C.vision.terrain[chunk.y][chunk.x] = chunk;
		C.vision.waitingForTerrain = false;
	}
}
