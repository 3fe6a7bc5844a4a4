/*
 * Persistent list of world definitions, stored under the given file name and encoded with the
 * default codec.
 */
package game.world;

import app.codec.DefaultCodec;
import app.persist.PersistentList;
import core.AppLog;
import mapdata.WorldDefinition;

public class WorldInfoStore extends PersistentList<WorldDefinition> {

    public WorldInfoStore(String filename) {
        super(AppLog.storage.forName(filename), new DefaultCodec());
    }

}
