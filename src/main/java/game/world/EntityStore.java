/*
 * Opens and deletes the creature save file for one world, named after the world under the engine
 * save path, and reads and writes it with the creature serializer.
 */
package game.world;

import app.persist.PersistentList;
import core.AppLog;
import engine.Engine;
import entity.Creature;
import entity.CreatureSerializer;
import storage.StorageBackend;

/**
 * A persistent collection of entities for save/load.
 */
public class EntityStore extends PersistentList<Creature> {

    private EntityStore(StorageBackend backend, CreatureSerializer serializer) {
        super(backend, serializer);
    }

    /**
     * open and delete build the same path, so a world named "alpha" uses savePath +
     * "alpha_entities.data".
     */
    public static EntityStore open(String name) {
        String path = Engine.savePath + name + "_entities.data";
        return new EntityStore(AppLog.storage.forPath(path), new CreatureSerializer());
    }

    public static void delete(String name) {
        String path = Engine.savePath + name + "_entities.data";
        StorageBackend file = AppLog.storage.forPath(path);
        file.remove();
    }

    @Override
    protected int getVersion() {
        return 3;
    }

}
