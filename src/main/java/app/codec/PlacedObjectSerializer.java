/*
 * Reads and writes an ActionPacket as two ints and a short (id, position, type), reported as
 * version 10. readFrom and writeTo must keep the same field order.
 */
package app.codec;

import app.persist.Serializer;
import app.io.DataReader;
import app.io.DataWriter;
import app.world.ActionPacket;

public class PlacedObjectSerializer extends Serializer<ActionPacket> {

    @Override
    public int getVersion() {
        return 10;
    }

    @Override
    public ActionPacket create() {
        return new ActionPacket();
    }

    @Override
    public void readFrom(ActionPacket object, DataReader in, int version) {
        object.id = in.readInt();
        object.position = in.readInt();
        object.type = in.readShort();
    }

    @Override
    public void writeTo(ActionPacket object, DataWriter out) {
        out.writeInt(object.id);
        out.writeInt(object.position);
        out.writeShort(object.type);
    }
}
