/*
 * Reads and writes a Tile as id, kind, position and then its payload block, in matching order on
 * both sides, reported as version 0. Both methods declare IOException, so callers must handle a
 * failed read or write.
 */
package app.codec;

import app.persist.Serializer;
import app.io.DataReader;
import app.io.DataWriter;
import app.tile.Tile;

import java.io.IOException;

public class TileSerializer extends Serializer<Tile> {
    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public Tile create() {
        return new Tile();
    }

    @Override
    public void readFrom(Tile object, DataReader in, int version) throws IOException {
        object.id = in.readInt();
        object.kind = in.readByte();
        object.position = in.readInt();
        object.payload = in.readData();
    }

    @Override
    public void writeTo(Tile object, DataWriter out) throws IOException {
        out.writeInt(object.id);
        out.writeByte(object.kind);
        out.writeInt(object.position);
        out.writeData(object.payload);
    }
}
