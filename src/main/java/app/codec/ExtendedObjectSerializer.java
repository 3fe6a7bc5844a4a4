/*
 * Converts an ExtendedObject to and from a fixed-order binary record: readFrom fills a freshly
 * created object field by field, and writeTo emits the same nine fields in the same order, so the
 * two methods must change together. getVersion reports 23 for this layout.
 */
package app.codec;

import app.persist.Serializer;
import app.io.DataReader;
import app.io.DataWriter;
import app.world.ExtendedObject;

public class ExtendedObjectSerializer extends Serializer<ExtendedObject> {
    @Override
    public int getVersion() {
        return 23;
    }

    @Override
    public ExtendedObject create() {
        return new ExtendedObject();
    }

    @Override
    public void readFrom(ExtendedObject placedLevelMap, DataReader in, int version) {
        placedLevelMap.id = in.readInt();
        placedLevelMap.position = in.readInt();
        placedLevelMap.type = in.readShort();
        placedLevelMap.amount = in.readShort();
        placedLevelMap.capacity = in.readShort();
        // Only a byte of exactly 1 reads back as true, and writeTo emits 1 or 0.
        placedLevelMap.enabled = in.readByte() == 1;
        placedLevelMap.counter = in.readShort();
        placedLevelMap.mode = in.readByte();
        placedLevelMap.state = in.readByte();
    }

    @Override
    public void writeTo(ExtendedObject placedLevelMap, DataWriter out) {
        out.writeInt(placedLevelMap.id);
        out.writeInt(placedLevelMap.position);
        out.writeShort(placedLevelMap.type);
        // amount and capacity are narrowed to short here, so only values in -32768..32767 come
        // back unchanged on read.
        out.writeShort((short) placedLevelMap.amount);
        out.writeShort((short) placedLevelMap.capacity);
        out.writeByte((byte) (placedLevelMap.enabled ? 1 : 0));
        out.writeShort(placedLevelMap.counter);
        out.writeByte((byte) placedLevelMap.mode);
        out.writeByte(placedLevelMap.state);
    }
}
