/*
 * Opens or deletes the persisted list of world snapshots kept at Engine.saveDir + name +
 * "_state.data". Both static methods build that same path, and the private constructor makes load
 * the only way to get an instance.
 */
package game.world;

import app.codec.Serializer;
import app.persist.PersistentList;
import game.core.Engine;
import game.state.WorldSnapshot;

public class WorldStateStore extends PersistentList<WorldSnapshot>{
	private WorldStateStore(e9.a_2 backend, Serializer codec){
		super(backend, codec);
	}

	public static WorldStateStore load(String name){
		String path = Engine.saveDir + name + "_state.data";
		e9.a_2 back = a9.a_2.e.b(path);
		return new WorldStateStore(back,new Serializer());
	}

	public static void delete(String name){
		String path = Engine.saveDir + name + "_state.data";
		e9.a_2 back = a9.a_2.e.b(path);
		back.c();
	}
}
